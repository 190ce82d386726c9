package com.soldanor.util;

/** A request value not in the form due. */
public class FormatException extends Exception {
    public FormatException(String message) {
        super(message);
    }
}
