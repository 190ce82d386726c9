package com.soldanor.init;

/** A failure of a request handler. */
public class HandlerException extends BaseException {
    public HandlerException(String message) {
        super(message);
    }
    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
