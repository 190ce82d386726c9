package com.soldanor.registry.internal;

/** Thrown when a metadata adapter cannot serve a request. */
public class MetadataServiceException extends Exception {

    public MetadataServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
