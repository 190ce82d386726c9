package com.soldanor.init;

/** Base of the checked exceptions of the storage layers. */
public class g extends Exception {
    public g() {
        super();
    }
}
