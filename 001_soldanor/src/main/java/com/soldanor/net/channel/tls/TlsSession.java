/*
 * Gives a session thread blocking reads and writes over a TLS connection. start registers the
 * socket for reads on a private selector and takes a first handshake step. After that, read and
 * write each finish the handshake before moving data. Reads unwrap through the TLS channel into
 * the transport's application buffer, then drain that buffer into the caller's. Writes loop until
 * the channel reports all bytes out. The selector, key and start time set by start are used by
 * every later call, so start must run first.
 */
package com.soldanor.net.channel.tls;

import com.soldanor.init.Logger;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.net.server.RemotePeer;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.transport.ssl.SslChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

import javax.net.ssl.SSLException;

/** A connection taken by a secure listener: the TLS handshake, then the request bytes over TLS. */
public class TlsSession implements Channel {

    private static final Logger log = Logger.getLogger("com.soldanor.net.session.tls");

    private final TlsTransport transport;

    private final SslChannel ssl;

    private final WorkerGroup workerPool;

    private final RemotePeer peer;

    private final ListenerSettings flags;

    private Selector selector;

    private SelectionKey key;

    private long startTime;

    private boolean handshakeDone = false;

    /**
     * Checked and set by close, so a later close returns at once.
     */
    private volatile boolean closed = false;

    public TlsSession(TlsTransport transport, WorkerGroup workerPool, RemotePeer peer, ListenerSettings flags, Object diagnostics) {
        this.transport = transport;
        this.ssl = transport.getChannel();
        this.workerPool = workerPool;
        this.peer = peer;
        this.flags = flags;
    }

    /** Takes the first step of the handshake with what the client has sent so far. */
    public void start() throws IOException {
        startTime = System.currentTimeMillis();
        selector = Selector.open();
        key = ssl.getChannel().register(selector, SelectionKey.OP_READ);
        handshakeDone = ssl.doHandshake(key, false);
    }

    private void handshake() throws IOException {
        while (!handshakeDone) {
            // The time left counts from start, so the whole handshake shares one budget: with a
            // 10000 ms timeout and 9500 ms already spent, the next wait is at most 500 ms.
            long left = flags.handshakeTimeout - (System.currentTimeMillis() - startTime);
            if (left <= 0) {
                throw new SSLException("TLS handshake not completed in " + flags.handshakeTimeout + " ms");
            }
            selector.select(left);
            // Selected keys are cleared so that the next select can report the key again.
            selector.selectedKeys().clear();
            handshakeDone = ssl.doHandshake(key, false);
        }
        if (log.isDebugEnabled()) {
            log.debug("TLS handshake done on " + flags.name + ": " + ssl.getProtocol() + " " + ssl.getCipherSuite());
        }
    }

    @Override
    public ListenerSettings getFlags() {
        return flags;
    }

    @Override
    public InetAddress getRemoteAddress() {
        return peer != null ? peer.getAddress() : ssl.getChannel().socket().getInetAddress();
    }

    @Override
    public int read(ByteBuffer into, long timeout) throws IOException {
        handshake();
        // There are at most two rounds: drain what is already unwrapped, read and unwrap more, and
        // drain again; only the first round waits up to the timeout before trying once more.
        for (int round = 0; round < 2; round++) {
            int count = transport.drain(into);
            if (count > 0) {
                return count;
            }
            int state;
            try {
                state = ssl.read(false, false, null, false);
            } catch (SSLException e) {
                throw e;
            } catch (IOException e) {
                // the client closed without the TLS closing exchange
                return -1;
            }
            if (state == -1) {
                return -1;
            }
            count = transport.drain(into);
            // A zero timeout returns 0 at once instead of waiting; SessionRunner uses this to poll
            // the client while a streaming answer is open.
            if (count > 0 || round == 1 || timeout <= 0) {
                return count;
            }
            // Interest goes back to reads because a stalled write may have left it on OP_WRITE.
            key.interestOps(SelectionKey.OP_READ);
            selector.select(timeout);
            selector.selectedKeys().clear();
        }
        return 0;
    }

    @Override
    public void write(ByteBuffer from) throws IOException {
        handshake();
        // Each false result waits for the socket to become writable. A wait that selects no key
        // within the handshake timeout counts as a stalled write.
        while (!ssl.write(from, null, false)) {
            key.interestOps(SelectionKey.OP_WRITE);
            if (selector.select(flags.handshakeTimeout) == 0) {
                throw new SocketTimeoutException("TLS write stalled for " + flags.handshakeTimeout + " ms on " + flags.name);
            }
            selector.selectedKeys().clear();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            // The closing exchange is tried only after a finished handshake on a socket that is
            // still open. If it fails, the failure is logged and the socket is closed anyway.
            if (handshakeDone && ssl.getChannel().isOpen()) {
                ssl.shutdown();
            }
        } catch (IOException e) {
            log.debug("TLS closing exchange failed on " + flags.name, e);
        }
        try {
            // The selector is null when start never ran.
            if (selector != null) {
                selector.close();
            }
            ssl.closeChannel();
        } catch (IOException e) {
            log.debug("Error closing a TLS connection on " + flags.name, e);
        }
    }
}
