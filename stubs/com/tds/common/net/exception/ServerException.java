// Replacement for the shared library's HTTP error: a non-2xx status with its body.
package com.tds.common.net.exception;

public class ServerException extends Exception {
    public final int statusCode;
    public final String responseBody;
    public final String message;

    public ServerException(int statusCode, String responseBody, String message) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.message = message;
    }
}
