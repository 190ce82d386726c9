package com.soldanor.timer;

/** The role of a thread pool, as shown by the management beans. */
public enum ProtocolFeature {
    SERVER, SNAPSHOT, EVENTS, PUMP, SSL, MPN_EXECUTOR, MPN_TAKEOVER, MPN_NOTIFIER, OTHER
}
