// Replacement for the shared library's subscriber: RxJava 1's Subscriber.
package com.tds.common.reactor;

public abstract class Subscriber<T> extends rx.Subscriber<T> {
}
