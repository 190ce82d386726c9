package com.soldanor.net.channel;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/** An open client connection, plain or over TLS, as the request handling sees it. */
public interface Channel {

    /** The settings of the listener the connection came from. */
    ListenerSettings getFlags();

    /** The client, as the proxy header reported it or as seen on the socket. */
    InetAddress getRemoteAddress();

    /**
     * Reads what is available into the buffer, waiting up to the timeout (ms) for it.
     * Returns the bytes read, 0 on timeout, -1 when the client closed.
     */
    int read(ByteBuffer into, long timeout) throws IOException;

    /** Writes all of the buffer. */
    void write(ByteBuffer from) throws IOException;

    void close();
}
