package com.soldanor.util;

/** A failure of a service in serving a request. */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }

    /** Without withTrace the exception keeps no stack trace. */
    public ServiceException(String message, boolean withTrace) {
        super(message, null, true, withTrace);
    }
}
