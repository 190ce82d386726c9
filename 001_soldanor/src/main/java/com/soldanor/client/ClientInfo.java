package com.soldanor.client;

/** What a request tells of its client: the thread pool its requests run on, and whether it is trusted. */
public class ClientInfo {
    private final String poolName;

    private final boolean trusted;

    public ClientInfo(String poolName, boolean trusted) {
        this.poolName = poolName;
        this.trusted = trusted;
    }

    public String getPoolName() {
        return poolName;
    }

    public boolean isTrusted() {
        return trusted;
    }
}
