package com.soldanor.util;

/** A text that is not a number where one was due. */
public class InvalidNumberException extends Exception {
    public InvalidNumberException(String message) {
        super(message);
    }
}
