package com.soldanor.interfaces.metadata;

/** Thrown when a metadata adapter cannot start. */
public class MetadataProviderException extends Exception {

    public MetadataProviderException(String message) {
        super(message);
    }
}
