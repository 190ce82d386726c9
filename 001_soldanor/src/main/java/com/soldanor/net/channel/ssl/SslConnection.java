package com.soldanor.net.channel.ssl;

import com.soldanor.net.channel.BufferHandle;
import com.soldanor.net.channel.ChannelConnection;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLEngine;

/** A connection whose bytes go through a TLS engine. */
public class SslConnection extends ChannelConnection {

    private final SSLEngine engine;

    private final long creationTime = System.currentTimeMillis();

    /** Set once a timer closes the connection if its TLS closing exchange does not end. */
    public volatile AtomicBoolean expiryScheduled;

    public SslConnection(SocketChannel channel, BufferHandle readBuffer, SSLEngine engine) {
        super(channel, readBuffer);
        this.engine = engine;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /** Starts the TLS closing exchange. */
    public HandshakeState closeEngine() throws IOException {
        engine.closeOutbound();
        return new HandshakeState(engine.getHandshakeStatus());
    }
}
