package com.soldanor.subscription;

/** A request that names a key, field or request the server does not hold (or holds already). */
public class KeyNotFoundException extends RequestException {
    public KeyNotFoundException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }
}
