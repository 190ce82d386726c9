package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.internal.io.ssl.SslEngineOwner;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * The TLS side of a connection: unwraps the records read into packets, wraps the bytes to write,
 * sends close_notify at the end.
 */
class PacketReader extends SslEngineOwner {

    private final ExecutorService taskExecutor;

    /** Decrypted bytes not yet decoded (write mode). */
    private ByteBuffer plain;

    PacketReader(SSLEngine engine, ExecutorService taskExecutor) {
        super(engine);
        this.taskExecutor = taskExecutor;
        this.plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }

    /** Moves the bytes read past the handshake into the connection's input buffer. */
    void drainTo(PacketBuffer input) {
        netIn.flip();
        input.put(netIn);
        netIn.clear();
    }

    /**
     * Decodes the next packet: from the bytes already decrypted, else from the records in
     * {@code source}.
     */
    ReadResult unwrap(PacketBuffer source, PacketBuffer unused, ByteDecoder decoder) {
        try {
            while (true) {
                if (plain.position() > 0) {
                    plain.flip();
                    ReadResult result = decoder.decode(plain);
                    plain.compact();
                    if (result.getState() != ResultState.NEED_DATA) {
                        return result;
                    }
                }
                if (!source.hasRemaining()) {
                    return ReadResult.needData;
                }
                SSLEngineResult result = engine.unwrap(source.getBuffer(), plain);
                runTasks(result);
                switch (result.getStatus()) {
                case BUFFER_UNDERFLOW:
                    return ReadResult.needData;
                case BUFFER_OVERFLOW:
                    ByteBuffer larger = ByteBuffer.allocate(plain.capacity() + engine.getSession().getApplicationBufferSize());
                    plain.flip();
                    plain = larger.put(plain);
                    break;
                case CLOSED:
                    return ReadResult.closed;
                default:
                    break;
                }
            }
        } catch (SSLException e) {
            return new ReadResult(e);
        }
    }

    /** Wraps bytes of {@code source} into {@code target} (write mode), leaving it in read mode. */
    WriteResult wrap(ByteBuffer source, PacketBuffer target) {
        try {
            SSLEngineResult result = engine.wrap(source, target.getBuffer());
            while (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                target.expand(target.getPosition() + engine.getSession().getPacketBufferSize());
                result = engine.wrap(source, target.getBuffer());
            }
            runTasks(result);
            target.flip();
            return result.getStatus() == SSLEngineResult.Status.CLOSED ? WriteResult.closed : WriteResult.needWrite;
        } catch (SSLException e) {
            target.flip();
            return new WriteResult(e);
        }
    }

    private void runTasks(SSLEngineResult result) {
        if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
            Runnable task;
            while ((task = engine.getDelegatedTask()) != null) {
                task.run();
            }
        }
    }

    /** Sends close_notify, waiting a little for the write. */
    void closeOutbound(AsynchronousSocketChannel channel, ExecutorService executor, PacketBuffer buffer) {
        engine.closeOutbound();
        try {
            buffer.clear();
            wrap(ByteBuffer.allocate(0), buffer);
            if (channel != null && buffer.hasRemaining()) {
                channel.write(buffer.getBuffer()).get(1, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            // the connection is closing anyway
        }
    }
}
