package com.soldanor.util;

/**
 * A task the server runs against a remote server: the diagnostics it was created under, the
 * remote server's address, and whether the forwarders a request names are read from the last.
 */
public abstract class Task implements Runnable {

    private final Diagnostics parent;

    private final String serverAddress;

    private final boolean reversedForwarders;

    protected Task(Diagnostics parent, String serverAddress, boolean reversedForwarders) {
        this.parent = parent;
        this.serverAddress = serverAddress;
        this.reversedForwarders = reversedForwarders;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
