package com.soldanor.util;

/** A failure of a service in serving a request. */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
