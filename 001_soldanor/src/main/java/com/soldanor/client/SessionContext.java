package com.soldanor.client;

/**
 * What the server knows of the client a request comes from: how its request parameters are read.
 */
public class SessionContext {

    private final boolean ignoreCase;

    private final boolean extended;

    public SessionContext(boolean ignoreCase, boolean extended) {
        this.ignoreCase = ignoreCase;
        this.extended = extended;
    }

    boolean ignoresCase() {
        return ignoreCase;
    }

    boolean isExtended() {
        return extended;
    }
}
