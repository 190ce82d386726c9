package com.soldanor.core;

/** A failure of the server core in carrying out an operation. */
public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
