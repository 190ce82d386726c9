package com.soldanor.init;

/** Base of the checked exceptions the server's parts signal to their callers. */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
