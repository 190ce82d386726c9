package com.soldanor.net.channel.ssl;

import javax.net.ssl.SSLEngineResult.HandshakeStatus;

/** Where the TLS closing exchange of a connection stands. */
public class HandshakeState {

    private final HandshakeStatus status;

    public HandshakeState(HandshakeStatus status) {
        this.status = status;
    }

    /** The peer's closing message is still to be read. */
    public boolean shouldShutdown() {
        return status == HandshakeStatus.NEED_UNWRAP;
    }

    /** Our closing message is still to be sent. */
    public boolean shouldSend() {
        return status == HandshakeStatus.NEED_WRAP;
    }

    @Override
    public String toString() {
        return String.valueOf(status);
    }
}
