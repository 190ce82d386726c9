package com.soldanor.session2;

import com.soldanor.g.cache.ItemStats;
import com.soldanor.kernel.util.MessageBuffer;
import com.soldanor.l.util.ByteSequence;

import java.util.ArrayList;

/**
 * Builds a packet of messages for a connection, up to a maximum length. A subclass writes each
 * message in its own form: first to work buffers (encode...), then, while there is room, into the
 * packet (commit).
 */
public abstract class PacketBuilder {
    private long maxLength;

    protected PacketBuilder(long maxLength) {
        this.maxLength = maxLength;
    }

    /** Sets the maximum length of the packet and the length of its content. */
    public void setLengths(long packetLength, long contentLength) {
        this.maxLength = packetLength;
    }

    protected long getMaxLength() {
        return maxLength;
    }

    /** Empties the packet for reuse. */
    public void reset() {
    }

    public abstract void disposeWorkBuffers();

    public abstract void dispose();

    protected abstract void encodeUpdate(ItemStats stats, ArrayList<ByteSequence> updates, boolean isDelta, int count);

    protected abstract void encodeEmpty(ItemStats stats);

    protected abstract void encodeDelete(ItemStats stats);

    protected abstract boolean hasRoom();

    protected abstract void commit();

    protected abstract void appendState(ConnectionHandle state);

    protected abstract void appendBuffer(MessageBuffer buffer, int count);

    public abstract MessageBuffer getBuffer();

    public abstract int getMessageCount();

    public abstract long getLength();

    public abstract boolean isEmpty();
}
