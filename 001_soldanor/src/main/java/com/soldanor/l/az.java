package com.soldanor.l;

import com.soldanor.init.DebugSwitch;

import java.util.ArrayList;

/**
 * The trace settings and the list the trace threads (am) report to.
 */
final class az {

    private static final az instance = new az();

    private static final ArrayList<Object> list = new ArrayList<Object>();

    static az h() {
        return instance;
    }

    static ArrayList<Object> a() {
        return list;
    }

    /** Whether trace entries (al) keep the stack of their caller: while the debug switch is on. */
    boolean f() {
        return DebugSwitch.isOn();
    }
}
