package com.soldanor.session;

/** The switch the steps of the registry of sessions read to tell their usual path: on unless set off. */
final class ClientContext {
    private static volatile boolean initialized = true;

    private ClientContext() {
    }

    static boolean isInitialized() {
        return initialized;
    }

    static boolean shouldInitialize() {
        return !initialized;
    }

    static void setInitialized(boolean value) {
        initialized = value;
    }
}
