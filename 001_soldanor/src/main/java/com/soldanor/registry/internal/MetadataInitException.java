package com.soldanor.registry.internal;

/** Thrown when a metadata adapter fails to start. */
public class MetadataInitException extends Exception {

    public MetadataInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
