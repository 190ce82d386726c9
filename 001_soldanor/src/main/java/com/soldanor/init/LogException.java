package com.soldanor.init;

/** An exception whose message is meant for the log, written with its stack trace. */
public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
