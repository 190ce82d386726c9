package com.soldanor.client;

import com.soldanor.util.Privileges;

/**
 * The transport a session came on: its protocol and what clients on it may use.
 */
public class TransportInfo {

    public final ProtocolType protocol;

    public final Privileges privileges;

    public TransportInfo(ProtocolType protocol, Privileges privileges) {
        this.protocol = protocol;
        this.privileges = privileges;
    }
}
