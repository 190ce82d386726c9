package com.soldanor.util.pool;

/** The kinds of thread pools the server makes, each with its own settings under pools/ in the configuration. */
public enum PoolType {
    MPN_DEVICE_HANDLER, MPN_TAKEOVER;

    /** The key of this kind's group name among the pool settings. */
    String key() {
        return name().toLowerCase(java.util.Locale.ENGLISH) + "/group";
    }
}
