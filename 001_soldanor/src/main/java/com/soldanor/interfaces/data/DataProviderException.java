package com.soldanor.interfaces.data;

/** Thrown when a data adapter cannot start. */
public class DataProviderException extends Exception {

    public DataProviderException(String message) {
        super(message);
    }
}
