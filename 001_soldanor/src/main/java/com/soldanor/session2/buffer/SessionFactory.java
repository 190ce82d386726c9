package com.soldanor.session2.buffer;

/** What the remote-peer sessions it makes share: the server they connect to, and the priority their updates run at. */
public class SessionFactory {
    private final String serverName;

    private final Priority policy;

    public SessionFactory(String serverName, Priority policy) {
        this.serverName = serverName;
        this.policy = policy;
    }

    public String getServerName() {
        return serverName;
    }

    public Priority getPolicy() {
        return policy;
    }
}
