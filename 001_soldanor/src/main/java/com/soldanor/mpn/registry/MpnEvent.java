package com.soldanor.mpn.registry;

import com.soldanor.init.DebugSwitch;

/**
 * An event the registry dispatches to its listeners: to all of them (APPLICATION), to those of a
 * device, or to those of a subscription.
 */
public abstract class MpnEvent {

    public enum Type {
        APPLICATION, NOTSUPPORTED, ACTIVATED, DISPOSED, CHANGED, SUBSCRIPTION
    }

    /** Debug switches shared by the registry's loops; null unless the debug switch was on at stop. */
    private static DebugSwitch[] switches;

    public final Type type;

    protected MpnEvent(Type type) {
        this.type = type;
    }

    public static DebugSwitch[] getSwitches() {
        return switches;
    }

    public static void setSwitches(DebugSwitch[] value) {
        switches = value;
    }
}
