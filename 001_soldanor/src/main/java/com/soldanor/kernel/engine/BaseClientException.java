package com.soldanor.kernel.engine;

/**
 * A failure in handling a client's request, thrown by a stage of its handling.
 */
public class BaseClientException extends Exception {
    public BaseClientException(String message) {
        super(message);
    }
}
