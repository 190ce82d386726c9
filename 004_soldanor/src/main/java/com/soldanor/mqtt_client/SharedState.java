package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.buffer.BufferChannelProvider;
import com.soldanor.mqtt_client.buffer.BufferHolder;
import com.soldanor.mqtt_client.buffer.PacketBuffer;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pools of direct buffers, one for reading and one for writing, shared by the clients.
 */
public class SharedState implements BufferChannelProvider {

    private static final int CAPACITY = 32 * 1024;

    /** A pool: hands out a free buffer (or a new one) and takes buffers back. */
    private static final class Pool implements BufferHolder {
        private final Queue<PacketBuffer> free = new ConcurrentLinkedQueue<>();
        private final int type;

        Pool(int type) {
            this.type = type;
        }

        @Override
        public PacketBuffer getBuffer() {
            PacketBuffer buffer = free.poll();
            return buffer != null ? buffer : new PacketBuffer(this, ByteBuffer.allocateDirect(CAPACITY), type);
        }

        @Override
        public void setBuffer(PacketBuffer buffer) {
            buffer.clear();
            free.offer(buffer);
        }
    }

    private final BufferHolder input = new Pool(0);
    private final BufferHolder output = new Pool(1);

    public static BufferChannelProvider defaultBufferProvider() {
        return SharedStateHolder.state;
    }

    @Override
    public BufferHolder getInput() {
        return input;
    }

    @Override
    public BufferHolder getOutput() {
        return output;
    }
}
