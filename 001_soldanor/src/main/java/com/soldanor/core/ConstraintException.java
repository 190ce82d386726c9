package com.soldanor.core;

/** A request that the session's constraints do not allow. */
public class ConstraintException extends Exception {
    public ConstraintException(String message) {
        super(message);
    }
}
