package com.soldanor.init;

/** A value asked for before the component holding it was initialized. */
public class InitializationException extends InitException {
    public InitializationException(String message) {
        super(message);
    }
}
