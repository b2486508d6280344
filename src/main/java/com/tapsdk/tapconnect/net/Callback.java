/*
 * Result listener for async calls: it receives either one success payload or an error code and
 * message.
 */
package com.tapsdk.tapconnect.net;

public interface Callback<T> {
    void onSuccess(T data);

    void onFail(int error, String msg);
}
