/*
 * Runs the TLS handshake as a chain of steps. A synchronous loop wraps, unwraps and runs delegated
 * tasks until it must wait for the network. It then starts one asynchronous write or read and
 * returns, and the completion re-enters the loop with the status it stopped at. The channel comes
 * from bind, which must be called before connect. netIn keeps bytes across reads, and
 * PacketReader.drainTo later moves what is left in it on.
 */
package com.soldanor.mqtt_client.internal.io.ssl;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Drives the TLS handshake of an {@link SSLEngine} over a connected channel and keeps the network
 * buffers: {@code netOut} for records to write, {@code netIn} for bytes read but not yet unwrapped.
 */
public class SslEngineOwner {

    /**
     * Zero-length source for handshake wraps, so the engine emits only its own handshake records.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    protected final SSLEngine engine;
    protected final ByteBuffer netOut;
    /**
     * Stays in write mode between steps so that a channel read appends to it; the unwrap step
     * flips it only for the call.
     */
    protected final ByteBuffer netIn;
    /**
     * Target of handshake unwraps; it is cleared after each unwrap that is not underflow or
     * closed, so anything decrypted into it is dropped.
     */
    private final ByteBuffer handshakeData;
    private AsynchronousSocketChannel channel;

    protected SslEngineOwner(SSLEngine engine) {
        this.engine = engine;
        this.netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        this.netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        this.handshakeData = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }

    /** Sets the channel the handshake runs on. */
    public SslEngineOwner bind(AsynchronousSocketChannel channel) {
        this.channel = channel;
        return this;
    }

    static ByteBuffer outputBuffer(SslEngineOwner owner) {
        return owner.netOut;
    }

    static void handshake(SslEngineOwner owner, AsynchronousSocketChannel channel,
            SSLEngineResult.HandshakeStatus status, AsyncCallback callback) {
        owner.handshake(channel, status, callback);
    }

    /**
     * Runs the handshake with the server the engine was made for; the callback completes once it
     * is over.
     */
    public void connect(String host, int port, SSLEngine sslEngine, AsyncCallback callback) throws SSLException {
        // The loop runs on the channel set by bind; host and port take no part here.
        sslEngine.beginHandshake();
        handshake(channel, sslEngine.getHandshakeStatus(), callback);
    }

    private void handshake(final AsynchronousSocketChannel channel, SSLEngineResult.HandshakeStatus status,
            final AsyncCallback callback) {
        try {
            while (true) {
                // Each case either moves to a new status and loops, or starts one asynchronous
                // write or read and returns, so at most one I/O is pending at a time.
                switch (status) {
                case NEED_WRAP: {
                    // netOut holds one flight at a time: it is cleared before wrapping and flipped
                    // so the write sends from its start.
                    netOut.clear();
                    SSLEngineResult result = engine.wrap(EMPTY, netOut);
                    netOut.flip();
                    if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                        callback.onFailure(new EOFException());
                        return;
                    }
                    // Returns after starting the write; the handler resumes with the status this
                    // wrap reported.
                    flush(channel, result.getHandshakeStatus(), callback);
                    return;
                }
                case NEED_UNWRAP:
                case NEED_UNWRAP_AGAIN: {
                    netIn.flip();
                    SSLEngineResult result = engine.unwrap(netIn, handshakeData);
                    // compact keeps a partial record at the start and puts netIn back in write
                    // mode for the next read.
                    netIn.compact();
                    if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                        callback.onFailure(new EOFException());
                        return;
                    }
                    if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                        // On underflow a record is incomplete, so the code reads more into netIn
                        // and retries with the same status; the status is copied to a final local
                        // because the anonymous handler can only capture effectively final
                        // variables.
                        final SSLEngineResult.HandshakeStatus waiting = status;
                        channel.read(netIn, null, new CompletionHandler<Integer, Void>() {
                            @Override
                            public void completed(Integer count, Void attachment) {
                                // A negative count means end of stream, so the peer closed during
                                // the handshake.
                                if (count < 0) {
                                    callback.onFailure(new EOFException());
                                } else {
                                    handshake(channel, waiting, callback);
                                }
                            }

                            @Override
                            public void failed(Throwable error, Void attachment) {
                                callback.onFailure(error);
                            }
                        });
                        return;
                    }
                    handshakeData.clear();
                    status = result.getHandshakeStatus();
                    break;
                }
                case NEED_TASK: {
                    Runnable task;
                    // Delegated tasks run on this thread; afterwards the engine is asked for the
                    // status, since there is no result object.
                    while ((task = engine.getDelegatedTask()) != null) {
                        task.run();
                    }
                    status = engine.getHandshakeStatus();
                    break;
                }
                // FINISHED and NOT_HANDSHAKING end up here and complete the callback with null.
                default:
                    callback.complete(null);
                    return;
                }
            }
        } catch (SSLException e) {
            // Engine errors reach the caller only through the callback.
            callback.onFailure(e);
        }
    }

    /** Writes what is left in {@code netOut}, then goes on with the handshake. */
    public void flush(AsynchronousSocketChannel channel, SSLEngineResult.HandshakeStatus status,
            AsyncCallback callback) {
        channel.write(netOut, null, new HandshakeHandler(this, channel, status, callback));
    }

    /** Writes what is left in {@code netOut}, then completes the callback. */
    public void flushCompleted(AsynchronousSocketChannel channel, AsyncCallback callback) {
        if (netOut.hasRemaining()) {
            channel.write(netOut, null, new FlushHandler(this, channel, callback));
        } else {
            callback.complete(null);
        }
    }
}
