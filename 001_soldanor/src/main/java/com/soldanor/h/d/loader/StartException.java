package com.soldanor.h.d.loader;

/** Thrown when the init of an adapter fails; the cause is the adapter's error. */
public class StartException extends Exception {

    public StartException(String message, Throwable cause) {
        super(message, cause);
    }
}
