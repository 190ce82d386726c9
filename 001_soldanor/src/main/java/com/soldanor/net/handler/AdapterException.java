package com.soldanor.net.handler;

/** An adapter failed while serving a request; the cause tells how. */
public class AdapterException extends Exception {

    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
