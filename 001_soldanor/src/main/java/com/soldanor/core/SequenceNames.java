package com.soldanor.core;

/** The names of the client message sequences the server treats apart. */
public final class SequenceNames {
    /** The messages sent in this sequence are handled as they come, in no order. */
    public static final String UNORDERED = "UNORDERED";

    private SequenceNames() {
    }

    public static boolean isUnordered(String sequence) {
        return UNORDERED.equals(sequence);
    }
}
