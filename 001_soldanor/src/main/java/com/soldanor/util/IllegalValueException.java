package com.soldanor.util;

/** A request value out of the range allowed. */
public class IllegalValueException extends Exception {
    public IllegalValueException(String message) {
        super(message);
    }
}
