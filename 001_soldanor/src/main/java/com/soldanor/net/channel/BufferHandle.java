package com.soldanor.net.channel;

import java.nio.ByteBuffer;

/**
 * A byte buffer lent to a connection for reading or writing. The handle keeps
 * track of whether the buffer is being filled or drained (in use) and whether
 * it has been given back (finished).
 */
public class BufferHandle {

    private ByteBuffer buffer;

    private boolean inUse = false;

    private boolean finished = false;

    private BufferHandle(int size) {
        buffer = ByteBuffer.allocate(Math.max(size, 1));
        buffer.flip();
    }

    /** Returns an empty buffer of at least the given size; the kind tells read (0), write (1) or other use. */
    public static BufferHandle allocate(int minSize, int kind) {
        return new BufferHandle(minSize);
    }

    public ByteBuffer buffer() {
        return buffer;
    }

    public ByteBuffer byteBuffer() {
        return buffer;
    }

    public ByteBuffer getOutputBuffer() {
        return buffer;
    }

    /** Whether all the bytes put in the buffer have been taken out. */
    public boolean isComplete() {
        return !buffer.hasRemaining();
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isPending() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Drops the content. */
    public void reset() {
        buffer.clear();
        buffer.flip();
    }

    /** Gives the buffer back; it can be taken again through refresh or prepare. */
    public void release() {
        inUse = false;
        finished = true;
    }

    /** Takes back a given back buffer, keeping its content. */
    public void refresh() {
        finished = false;
    }

    /** Takes back the buffer and makes room for at least minSize bytes, keeping the content. */
    public void prepare(int minSize, int kind) {
        finished = false;
        if (buffer.capacity() < minSize) {
            ByteBuffer larger = ByteBuffer.allocate(minSize);
            larger.put(buffer);
            larger.flip();
            buffer = larger;
        }
    }

    public void reserve(int minSize, int kind) {
        prepare(minSize, kind);
    }

    /** Enlarges a buffer being filled to the given size, keeping what was put in it. */
    public void grow(int maxSize, int kind) {
        if (buffer.capacity() < maxSize) {
            ByteBuffer larger = ByteBuffer.allocate(maxSize);
            buffer.flip();
            larger.put(buffer);
            buffer = larger;
        }
    }

    public void recycle(boolean keepInUse) {
        inUse = keepInUse;
    }

    public void commit() {
        inUse = false;
    }

    public void close() {
        release();
    }
}
