// Replacement for the shared library's reactive type: a thin layer on RxJava 1's Observable.
package com.tds.common.reactor;

public class Observable<T> extends rx.Observable<T> {
    protected Observable(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    public static <T> Observable<T> create(OnSubscribe<T> onSubscribe) {
        return new Observable<T>(onSubscribe);
    }

    public static <T> Observable<T> from(final rx.Observable<T> source) {
        return new Observable<T>(new OnSubscribe<T>() {
            @Override
            public void call(rx.Subscriber<? super T> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }

    public static <T> Observable<T> just(T value) {
        return from(rx.Observable.just(value));
    }

    public static <T> Observable<T> error(Throwable error) {
        return from(rx.Observable.<T>error(error));
    }
}
