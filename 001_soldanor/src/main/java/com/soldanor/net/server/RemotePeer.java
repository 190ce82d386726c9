package com.soldanor.net.server;

import com.soldanor.net.config.ChannelConfig;

import java.net.InetAddress;

/** The remote side of a connection, as seen directly or as reported by a proxy. */
public class RemotePeer extends ChannelConfig {

    private final InetAddress address;

    private final int port;

    public RemotePeer(InetAddress address, int port) {
        super(address.getHostAddress() + ":" + port);
        this.address = address;
        this.port = port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
