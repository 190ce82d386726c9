/*
 * Drives one broker TCP connection over an asynchronous socket channel. schedule builds a pipeline
 * that opens the channel and hands it to a ChannelSetupAction; a failure reaches the target as a
 * broker-connection status. Reading re-arms itself through continueReading and readHandler, and
 * decoded packets reach the listener through PacketDispatcher. Writes are queued and sent one at a
 * time: the writing flag lets only one thread drive them, and the queue head stays until
 * writeHandler finishes it. Input and output buffers come from shared pools and are returned only
 * after close, once no read or write uses them.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.BufferChannelProvider;
import com.soldanor.mqtt_client.buffer.ChannelListener;
import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.buffer.PacketScheduler;
import com.soldanor.mqtt_client.client.ClientException;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.ErrorHandler;
import com.soldanor.mqtt_client.packet.ControlPacket;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.CompletionHandler;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A TCP connection to the broker: opens the socket within a timeout, reads and decodes the packets
 * arriving (handed to the listener's {@code onPacketSent}), and writes the packets sent, one after
 * the other.
 */
public class Connection implements PacketScheduler {

    /** Takes buffers from the provider's pools and gives them back. */
    protected static final class Buffers {
        private final BufferChannelProvider provider;

        Buffers(BufferChannelProvider provider) {
            this.provider = provider;
        }

        PacketBuffer allocate() {
            return provider.getInput().getBuffer();
        }

        PacketBuffer allocateOutput() {
            return provider.getOutput().getBuffer();
        }

        /**
         * Each buffer goes back to the pool that made it, via getOwner; null is ignored, so
         * releasing after the field was already nulled does nothing.
         */
        void release(PacketBuffer buffer) {
            if (buffer != null) {
                buffer.getOwner().setBuffer(buffer);
            }
        }
    }

    /** Hands the decoded packets to the listener. */
    final class PacketDispatcher {
        void handle(ControlPacket packet) {
            listener.onPacketSent(packet);
        }
    }

    private static final class PendingWrite {
        final ControlPacket packet;
        final ChannelListener listener;

        PendingWrite(ControlPacket packet, ChannelListener listener) {
            this.packet = packet;
            this.listener = listener;
        }
    }

    private final URI uri;
    private final StatusListener listener;
    protected final ExecutorService executor;
    protected final ExecutorService taskExecutor;
    private final AsynchronousChannelGroup group;
    protected final Buffers bufferProvider;

    final AtomicBoolean busy = new AtomicBoolean(false);
    final PacketDispatcher packetHandler = new PacketDispatcher();
    volatile PacketDecoder decoder;

    private volatile AsynchronousSocketChannel channel;
    private volatile boolean closed;
    private PacketBuffer input;
    private PacketBuffer output;
    private WriteOp currentWrite;
    /**
     * The head of the queue is the write in progress. It is removed only when that write completes
     * or fails, which is why writeNext peeks rather than polls.
     */
    private final Queue<PendingWrite> writes = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean writing = new AtomicBoolean(false);
    private final PacketWriteHandler readHandler = new PacketWriteHandler(this);

    private final CompletionHandler<Integer, PendingWrite> writeHandler = new CompletionHandler<Integer, PendingWrite>() {
        @Override
        public void completed(Integer result, PendingWrite pending) {
            // The write op decides whether the packet needs another channel write, is done, or has
            // failed.
            WriteResult next = currentWrite.write();
            if (next.getState() == ResultState.NEED_WRITE) {
                // Partial write: the same pending entry and handler are reused, so the queue head
                // stays in place until the packet is fully written.
                channel.write(currentWrite.getCompletion().getBuffer(), pending, this);
                return;
            }
            if (next.getState() != ResultState.COMPLETED) {
                // Any state other than NEED_WRITE or COMPLETED counts as failure; with no error
                // given, a ClosedChannelException is reported.
                failed(next.getError() != null ? next.getError() : new ClosedChannelException(), pending);
                return;
            }
            // Only now is the finished packet dequeued, its sender notified through close, and the
            // writing flag dropped so writeNext can start the next packet.
            writes.poll();
            pending.listener.close();
            endWrite();
            writeNext();
        }

        @Override
        public void failed(Throwable error, PendingWrite pending) {
            // The failed packet is dropped and only its sender gets an IO status; the queue
            // carries on with the next packet.
            writes.poll();
            pending.listener.handle(ConnectionStatus.ofIo(error));
            endWrite();
            writeNext();
        }
    };

    public Connection(URI uri, StatusListener listener, ExecutorService executor, AsynchronousChannelGroup group,
            BufferChannelProvider bufferChannelProvider) {
        this.uri = uri;
        this.listener = listener;
        this.executor = executor;
        this.taskExecutor = executor;
        this.group = group;
        this.bufferProvider = new Buffers(bufferChannelProvider);
    }

    public String getHost() {
        return uri.getHost();
    }

    public int getPort() {
        return uri.getPort();
    }

    AsynchronousSocketChannel getChannel() {
        return channel;
    }

    void setChannel(AsynchronousSocketChannel channel) {
        this.channel = channel;
    }

    ExecutorService getWriteExecutor() {
        return executor;
    }

    protected PacketDecoder newDecoder() {
        return new PacketDecoder();
    }

    protected WriteOp newWriteOp(ControlPacket data, PacketBuffer completion) {
        return new WriteOp(completion, data);
    }

    /**
     * Opens the connection; the target is closed once the channel is ready, or handled a status
     * if it fails or the timeout elapses first.
     */
    @Override
    public void schedule(ScheduledExecutorService ses, long delay, TimeUnit unit, final ChannelListener target) {
        // Opening, setup and the broker-connection error handler form one pipeline, which starts
        // after the given delay.
        new IoChannelManager(executor, ses, group).openConnection(uri).reader()
                .start(new ChannelSetupAction(this, target))
                .start(new ErrorHandler() {
                    @Override
                    public void onError(Throwable error) {
                        target.handle(ConnectionStatus.ofBrokerConnection(error));
                    }
                }).schedule(delay, unit);
    }

    /** Sets the channel up once connected: buffers, decoder, reading. */
    protected void setUpChannel(ChannelListener callbackTarget, AsyncCallback<Void> callback) {
        // Buffers and the decoder exist and the first read is armed before the target is notified
        // and the pipeline step completes.
        startReading();
        callbackTarget.close();
        callback.complete(null);
    }

    void startReading() {
        allocateBuffers();
        continueReading();
    }

    void allocateBuffers() {
        input = bufferProvider.allocate();
        output = bufferProvider.allocateOutput();
        // Each setup of a channel gets a new decoder from the overridable factory.
        decoder = newDecoder();
    }

    PacketBuffer getInput() {
        return input;
    }

    void continueReading() {
        // After close, the next turn of the read loop returns the input buffer instead of reading,
        // which ends the loop.
        if (closed) {
            releaseInput();
        } else {
            channel.read(input.getBuffer(), input, readHandler);
        }
    }

    /** The reading has stopped on an error. */
    void handleError(Throwable error) {
        // Errors after close are not reported; a ClientException keeps its own status, and any
        // other error becomes an IO status.
        if (!closed) {
            listener.onStatus(error instanceof ClientException ? ((ClientException) error).getStatus()
                    : ConnectionStatus.ofIo(error));
        }
        // Once closed, the read side has made its last use of input, so it releases the buffer
        // here.
        if (closed) {
            releaseInput();
        }
    }

    // A buffer goes back to its pool only once no read or write of this connection uses it, as the
    // pool hands it to other connections.
    private synchronized void releaseInput() {
        bufferProvider.release(input);
        input = null;
    }

    private synchronized void releaseOutput() {
        bufferProvider.release(output);
        output = null;
    }

    private void endWrite() {
        // If close happened during a write, close left output for the write side, and this is
        // where the write side releases it.
        if (closed) {
            releaseOutput();
        }
        writing.set(false);
    }

    @Override
    public void send(ControlPacket packet, ChannelListener sendListener) {
        writes.add(new PendingWrite(packet, sendListener));
        writeNext();
    }

    private void writeNext() {
        // The compareAndSet lets only one thread drive writes; other callers just enqueue and
        // return, and the driver or writeHandler sends their packets later.
        while (!writes.isEmpty() && writing.compareAndSet(false, true)) {
            PendingWrite pending = writes.peek();
            // If the queue turned out empty, the flag is dropped and the loop condition is checked
            // again.
            if (pending == null) {
                writing.set(false);
                continue;
            }
            PacketBuffer out = output;
            // After close, or once output is released, each queued packet fails with a
            // ClosedChannelException status instead of being written.
            if (closed || out == null) {
                writes.poll();
                endWrite();
                pending.listener.handle(ConnectionStatus.ofIo(new ClosedChannelException()));
                continue;
            }
            // The single output buffer is reset before the new write op fills it with the packet.
            out.clear();
            currentWrite = newWriteOp(pending.packet, out);
            // The write completes on writeHandler, which either continues this packet or finishes
            // it and moves on.
            channel.write(out.getBuffer(), pending, writeHandler);
            return;
        }
    }

    @Override
    public void cancel() {
        close();
    }

    public void close() {
        // closed is set first, so read and write paths that finish later release their own
        // buffers.
        closed = true;
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
        // If a write is in progress, output is left for endWrite to release; otherwise it is
        // released now.
        if (!writing.get()) {
            releaseOutput();
        }
    }
}
