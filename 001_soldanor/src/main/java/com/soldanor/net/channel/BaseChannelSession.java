/*
 * Wraps a connection taken by a listener and gives it blocking-style reads and writes with
 * timeouts over the ChannelConnection held in the DecodeResult. When a read finds nothing or a
 * write is partial, the method waits on a private Selector and retries. That selector is opened on
 * the first wait and reused afterwards by switching its interest ops. Closing marks the session
 * closed, then closes that selector and the socket channel. Subclasses supply the protocol
 * operations.
 */
package com.soldanor.net.channel;

import com.soldanor.init.ConfigException;
import com.soldanor.init.Logger;
import com.soldanor.net.config.ChannelConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * A plain connection taken by a listener: the requests are read from it and the
 * answers written to it through its {@link ChannelConnection}.
 */
public abstract class BaseChannelSession implements Channel {

    protected static final Logger logger = Logger.getLogger("com.soldanor.net.session");

    /** The logger the shared session objects are taken with. */
    protected static final Logger context = Logger.getLogger("com.soldanor.net.session.context");

    private final DecodeResult decodeResult;

    private final ChannelConfig config;

    private final ListenerSettings flags;

    /**
     * This is set by close(boolean, ErrorInfo), and close() checks it so that a second call
     * returns at once.
     */
    private volatile boolean closed = false;

    /**
     * This stays null until the first wait in await opens it, and close(boolean, ErrorInfo) closes
     * it.
     */
    private Selector selector;

    protected BaseChannelSession(DecodeResult decodeResult, ChannelConfig config, ListenerSettings flags) {
        this.decodeResult = decodeResult;
        this.config = config;
        this.flags = flags;
    }

    public DecodeResult getDecodeResult() {
        return decodeResult;
    }

    public ChannelConfig getConfig() {
        return config;
    }

    @Override
    public ListenerSettings getFlags() {
        return flags;
    }

    public boolean isTracing() {
        return ListenerSettings.isTracing();
    }

    @Override
    public InetAddress getRemoteAddress() {
        // When the config is itself a RemotePeer, its address is returned instead of the socket's
        // peer address.
        if (config instanceof com.soldanor.net.server.RemotePeer) {
            return ((com.soldanor.net.server.RemotePeer) config).getAddress();
        }
        return decodeResult.connection.getSocket().getInetAddress();
    }

    @Override
    public int read(ByteBuffer into, long timeout) throws IOException {
        ChannelConnection conn = decodeResult.connection;
        // The loop makes at most two read attempts. If the first copies 0 bytes and the timeout is
        // positive, it waits for readability and reads once more. Example: the first read copies 0
        // and the timeout is 500, so it waits up to 500 ms, and the second result is returned even
        // if it is 0.
        for (int round = 0; round < 2; round++) {
            int read;
            try {
                com.soldanor.net.channel.result.ReadResult result = conn.readMessage(null, into.capacity());
                ByteBuffer got = result.buffer.buffer();
                // Only what fits is copied. If got holds 10 bytes and into has 4 free, 4 bytes are
                // copied through a duplicate, and got's own position is then moved past them.
                read = Math.min(got.remaining(), into.remaining());
                ByteBuffer part = got.duplicate();
                part.limit(part.position() + read);
                into.put(part);
                got.position(got.position() + read);
                result.buffer.setInUse(false);
            } catch (ChannelException e) {
                // A ChannelException is reported to the caller as end of stream, -1.
                return -1;
            } catch (IOException e) {
                // An IOException on a closed or failed connection also counts as end of stream;
                // any other IOException propagates.
                if (!conn.getChannel().isOpen() || conn.isFailed()) {
                    return -1;
                }
                throw e;
            }
            if (read > 0 || round == 1 || timeout <= 0) {
                return read;
            }
            await(SelectionKey.OP_READ, timeout);
        }
        return 0;
    }

    @Override
    public void write(ByteBuffer from) throws IOException {
        ChannelConnection conn = decodeResult.connection;
        // The loop repeats direct writes until from is empty. After each partial write it waits up
        // to handshakeTimeout ms for writability, and it throws if select reports nothing ready.
        while (true) {
            conn.writeDirect(from, null);
            if (!from.hasRemaining()) {
                return;
            }
            if (await(SelectionKey.OP_WRITE, flags.handshakeTimeout) == 0) {
                throw new SocketTimeoutException("Write stalled for " + flags.handshakeTimeout + " ms on " + flags.name);
            }
        }
    }

    private int await(int op, long timeout) throws IOException {
        SocketChannel channel = decodeResult.connection.getChannel();
        // The channel is registered only once, which requires it to be in non-blocking mode. Later
        // waits only change the interest ops on the same key.
        if (selector == null) {
            selector = Selector.open();
            channel.register(selector, op);
        } else {
            channel.keyFor(selector).interestOps(op);
        }
        int ready = selector.select(timeout);
        // The selected keys are cleared so the next select counts readiness afresh. The result is
        // 0 when the timeout passed.
        selector.selectedKeys().clear();
        return ready;
    }

    /** Closes the connection, once. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        try {
            close(false, null);
        } catch (IOException | ConfigException e) {
            logger.debug("Error closing a connection", e);
        }
    }

    public void close(boolean fromRemote, ErrorInfo e) throws IOException, ConfigException {
        // The session is marked closed before any resource is closed.
        closed = true;
        if (selector != null) {
            selector.close();
        }
        decodeResult.connection.getChannel().close();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * None of these protocol operations are called by this class's read, write or close logic.
     */
    public abstract boolean readInput(WriteCallback callback);

    public abstract boolean send(TimedResult callback);

    public abstract void resetOutput();

    public abstract boolean receive(byte[] inBuf, int inBufLen);

    public abstract boolean receivePair(byte[] inBuf, int inBufLen, byte[] outBuf, int outBufLen);

    public abstract boolean receiveInto(byte[] inBuf, int inBufLen, ReadCallback callback);

    public abstract boolean exchange(byte[] outBuf, int outBufLen, byte[] inBuf, int inBufLen, ReadCallback callback);

    public abstract boolean control(ControlRequest request);

    public abstract void writeDirect(byte[] outBuf) throws IOException;

    public abstract boolean hasInput();
}
