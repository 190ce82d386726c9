package com.soldanor.init;

/** A flag shared by the parsing code paths; off unless set. */
public final class FlowState {
    private static volatile boolean state;

    private FlowState() {
    }

    public static boolean get() {
        return state;
    }

    public static void set(boolean value) {
        state = value;
    }
}
