// Replacement for the shared library's one-argument action: RxJava 1's Action1.
package com.tds.common.reactor.functions;

public interface Action1<T> extends rx.functions.Action1<T> {
}
