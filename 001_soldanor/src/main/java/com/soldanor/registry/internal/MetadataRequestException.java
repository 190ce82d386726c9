package com.soldanor.registry.internal;

/** Thrown when a metadata adapter refuses a request. */
public class MetadataRequestException extends Exception {

    public MetadataRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
