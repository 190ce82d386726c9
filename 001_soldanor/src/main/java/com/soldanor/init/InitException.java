package com.soldanor.init;

/** A failure of a component to start or to set itself up. */
public class InitException extends Exception {
    public InitException(String message) {
        super(message);
    }
    public InitException(String message, Throwable cause) {
        super(message, cause);
    }
}
