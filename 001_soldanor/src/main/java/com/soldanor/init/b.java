package com.soldanor.init;

/** The debug switch (see DebugSwitch) under the name the storage layers use. */
public final class b {
    private b() {
    }

    public static boolean c() {
        return DebugSwitch.isOn();
    }

    public static void b(boolean value) {
        DebugSwitch.setOn(value);
    }
}
