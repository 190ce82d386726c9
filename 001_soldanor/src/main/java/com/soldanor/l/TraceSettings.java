package com.soldanor.l;

import com.soldanor.init.DebugSwitch;

import java.util.ArrayList;

/**
 * The trace settings and the list the trace threads (TraceThread) report to.
 */
final class TraceSettings {

    private static final TraceSettings instance = new TraceSettings();

    private static final ArrayList<Object> list = new ArrayList<Object>();

    static TraceSettings getInstance() {
        return instance;
    }

    static ArrayList<Object> getList() {
        return list;
    }

    /** Whether trace entries (TraceEntry) keep the stack of their caller: while the debug switch is on. */
    boolean keepsCallerStack() {
        return DebugSwitch.isOn();
    }
}
