package com.soldanor.init;

/**
 * The server-wide debug switch: off unless set, and read on many code paths, so its readers only
 * take extra bookkeeping steps while it is on. All its names read and set the same state.
 */
public class DebugSwitch {
    private static volatile boolean on;

    public static boolean isOn() {
        return on;
    }

    public static void setOn(boolean value) {
        on = value;
    }

    public static boolean isEnabled() {
        return on;
    }

    public static void setEnabled(boolean value) {
        on = value;
    }

    public static boolean isActive() {
        return on;
    }

    public static boolean get() {
        return on;
    }

    public static void set(boolean value) {
        on = value;
    }

    public static boolean getState() {
        return on;
    }

    public static void setState(boolean value) {
        on = value;
    }

    public static boolean getLevel() {
        return on;
    }

    public static void setLevel(boolean value) {
        on = value;
    }
}
