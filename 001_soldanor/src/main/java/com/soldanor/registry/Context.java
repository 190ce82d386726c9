package com.soldanor.registry;

import java.io.File;

/**
 * The server's context, handed to the singletons and to the adapter set loader: the configured
 * adapters folder, and the monitoring subscriptions currently open.
 */
public class Context {
    private static volatile Object itemSubscription;
    private static volatile Object tableSubscription;

    private final File adaptersDir;

    /**
     * @param adaptersDir the folder holding one folder per adapter set.
     */
    public Context(File adaptersDir) {
        this.adaptersDir = adaptersDir;
    }

    public File getAdaptersDir() {
        return adaptersDir;
    }

    /** The open subscription to the monitoring item, or null. */
    public static void setItemSubscription(Object subscription) {
        itemSubscription = subscription;
    }

    /** The open subscription to the monitoring table, or null. */
    public static void setTableSubscription(Object subscription) {
        tableSubscription = subscription;
    }
}
