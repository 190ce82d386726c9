package com.soldanor.init;

/** A failure found by a check during startup. */
public class StartupException extends RuntimeException {
    public StartupException(String message) {
        super(message);
    }
}
