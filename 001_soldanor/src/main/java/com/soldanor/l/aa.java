package com.soldanor.l;

/**
 * State shared by the invokers: zero unless set.
 */
final class aa {

    private static volatile int a;

    private aa() {
    }

    static int a() {
        return a;
    }
}
