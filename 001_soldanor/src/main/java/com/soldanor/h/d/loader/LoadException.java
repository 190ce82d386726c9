package com.soldanor.h.d.loader;

/** Thrown when the adapter sets cannot be loaded; the server does not start. */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
