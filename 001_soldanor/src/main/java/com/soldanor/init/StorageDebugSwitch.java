package com.soldanor.init;

/** The debug switch (see DebugSwitch) under the name the storage layers use. */
public final class StorageDebugSwitch {
    private StorageDebugSwitch() {
    }

    public static boolean isOn() {
        return DebugSwitch.isOn();
    }

    public static void setOn(boolean value) {
        DebugSwitch.setOn(value);
    }
}
