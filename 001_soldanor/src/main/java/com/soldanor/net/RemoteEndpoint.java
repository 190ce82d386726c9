package com.soldanor.net;

import com.soldanor.net.server.RemotePeer;

import java.net.InetAddress;

/** The client address a proxy reported in front of a connection. */
public class RemoteEndpoint extends RemotePeer {

    public RemoteEndpoint(InetAddress address, int port) {
        super(address, port);
    }
}
