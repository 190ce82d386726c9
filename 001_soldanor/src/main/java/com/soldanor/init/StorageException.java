package com.soldanor.init;

/** Base of the checked exceptions of the storage layers. */
public class StorageException extends Exception {
    public StorageException() {
        super();
    }
}
