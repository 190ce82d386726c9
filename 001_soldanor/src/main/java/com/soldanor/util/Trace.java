package com.soldanor.util;

/**
 * A named step of an operation open in the diagnostics (see {@link Diagnostics#create}).
 */
public final class Trace {
    private final TraceHandle parent;
    private final String name;

    Trace(TraceHandle parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String toString() {
        return parent == null ? name : parent + "/" + name;
    }
}
