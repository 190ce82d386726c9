package com.soldanor.l;

/**
 * State shared by the invokers: zero unless set.
 */
final class InvokerState {

    private static volatile int mode;

    private InvokerState() {
    }

    static int mode() {
        return mode;
    }
}
