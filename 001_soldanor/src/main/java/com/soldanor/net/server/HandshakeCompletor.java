package com.soldanor.net.server;

import com.soldanor.net.channel.BufferHandle;

import java.io.IOException;

/** Reads the header a proxy sends at the start of a connection. */
public interface HandshakeCompletor {

    /** Returns the client the header names, or null when it names none. */
    RemotePeer complete(long timeout) throws HandshakeException, IOException;

    /** Returns the bytes read past the header, or null. */
    BufferHandle getBuffer();

    void dispose();
}
