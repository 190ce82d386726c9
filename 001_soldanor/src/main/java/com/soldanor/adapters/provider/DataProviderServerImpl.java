package com.soldanor.adapters.provider;

/**
 * The state of the server's data adapters as the monitoring reports it: STARTING until the start
 * has loaded the adapter sets, then RUNNING.
 */
public final class DataProviderServerImpl {
    public static volatile String status = "STARTING";

    private DataProviderServerImpl() {
    }
}
