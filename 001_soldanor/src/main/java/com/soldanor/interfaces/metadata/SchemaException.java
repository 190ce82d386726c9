package com.soldanor.interfaces.metadata;

/** Thrown when a field schema cannot be resolved into fields. */
public class SchemaException extends Exception {

    public SchemaException(String message) {
        super(message);
    }
}
