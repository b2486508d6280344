// Replacement for the shared library's flow error: a code with a message.
package com.tds.common.reactor.exceptions;

public class FlowException extends RuntimeException {
    public final int code;

    public FlowException(int code, String message) {
        super(message);
        this.code = code;
    }
}
