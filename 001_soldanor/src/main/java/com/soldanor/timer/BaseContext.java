package com.soldanor.timer;

import java.util.Set;

/**
 * The description of a group of tasks: its name, the features it serves, whether it handles
 * secure connections and the context it was created from.
 */
public class BaseContext {

    private static int[] flags;

    public final String name;
    protected final Set<ProtocolFeature> config;
    public final boolean secure;
    protected final BaseContext parent;

    public BaseContext(String name, Set<ProtocolFeature> config, boolean secure, BaseContext parent) {
        this.name = name;
        this.config = config;
        this.secure = secure;
        this.parent = parent;
    }

    /** A context with no features listed serves only OTHER. */
    public boolean supports(ProtocolFeature feature) {
        return config == null ? feature == ProtocolFeature.OTHER : config.contains(feature);
    }

    /** The debug-mode bookkeeping array, set once the debug switch is on; null otherwise. */
    public static int[] getFlags() {
        return flags;
    }

    protected static void checkHandles(int[] value) {
        flags = value;
    }

    public boolean isThreaded() {
        return false;
    }

    public WorkerGroup asWorker() {
        return null;
    }
}
