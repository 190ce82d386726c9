package com.soldanor.mpn;

/**
 * An MPN request with a missing or malformed parameter.
 */
public class BadRequestException extends Exception {

    public BadRequestException(String message) {
        super(message);
    }
}
