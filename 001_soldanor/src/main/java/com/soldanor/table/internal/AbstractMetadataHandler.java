package com.soldanor.table.internal;

/** Thrown when the metadata adapter refuses a subscription. */
public class AbstractMetadataHandler extends Exception {

    public AbstractMetadataHandler(String message) {
        super(message);
    }
}
