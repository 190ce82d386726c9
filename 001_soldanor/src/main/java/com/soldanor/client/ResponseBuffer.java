package com.soldanor.client;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import com.soldanor.f.listen.ClientException;
import com.soldanor.session.listen.SessionCall;
import com.soldanor.io.util.ByteArrayBuffer;
import com.soldanor.io.util.EncodingWriter;
import com.soldanor.net.channel.ChannelEngine;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.session.Session;
import com.soldanor.session.SessionListener;

/**
 * Temporarily stores a response in a byte buffer.
 * <p>
 * If a response buffer is closed the methods in this class generally throw a
 * {@linkplain IllegalStateException}.
 * </p>
 */
public abstract class ResponseBuffer {

    static {
        if (getSessionTag() != null)
            setSessionTag("gTOKGc");
    }

    public static ResponseListener listener;
    
    private boolean closed = false;
    
    private int requestId = 0;
    private int state = -1;
    private boolean active = false;
    private int windowSize = 0;
    private ByteArrayBuffer buffer;

    /**
     * Asserts the state encoding: in an active window, state is a position from 0 to windowSize;
     * after deactivation it keeps that position or is pending (-2); with no window it is aborted
     * (-3), pending (-2), ready (-1) or advanced (1).
     */
    private void checkState() {
        if (active) {
            assert windowSize > 0;
            assert state >= 0 && state <= windowSize;
        } else if (windowSize > 0) {
            assert state == -2 || (state >= 0 && state <= windowSize);
        } else {
            assert state == -3 || state == -2 || state == -1 || state == 1;
        }
    }
    
    /**
     * Asks the listener to flush.
     */
    public void flush() {
        checkState();
        listener.flush();
    }
    
    /**
     * Notifies the listener of the current state of this response.
     */
    public synchronized void publish() {
        checkState();
        assert !active;
        // Pending (-2) is reported to the listener as ready (-1); every other state, including a
        // window position, is passed on unchanged.
        int state = isWaiting() ? -1 : isAborted() ? -3 : this.state;
        listener.stateChanged(requestId, windowSize, state);
    }

    /**
     * Sets the request id of this response and notifies the listener.
     * 
     * @param requestId
     *            the new request id
     */
    public void setRequestId(int requestId) {
        checkState();
        assert !active;
        this.requestId = requestId;
        listener.requestIdChanged(requestId);
        checkState();
    }
    
    public int getRequestId() {
        return requestId;
    }

    /**
     * Asks the listener to start a window with the given size and activates it.
     */
    public synchronized void setWindowSize(int windowSize) {
        checkState();
        assert !active;
        assert state != -2;
        this.windowSize = windowSize;
        listener.windowStarted(requestId, this.windowSize);
        // The window starts at position 0 only after the listener has been told of it; windowSize
        // must be positive for checkState to accept the active window.
        state = 0;
        active = true;
        checkState();
    }
    
    /**
     * Deactivates the current window.
     * <p>
     * A window is activated by {@link #setWindowSize(int)}.
     * </p>
     */
    public synchronized void deactivate() {
        checkState();
        assert active;
        this.active = false;
        checkState();
    }

    /**
     * Advances the state of this response.
     */
    public synchronized void advance() {
        String tag = getSessionTag();
        checkState();
        // Each call moves one position in the window: with windowSize 3, three calls take state
        // from 0 to 3, and a fourth fails checkState. Without a session tag the step ends here.
        if (active) {
            state++;
            if (tag == null) {
                checkState();
                return;
            }
        }
        // Outside a window, the first advance turns ready (-1) into 1, a pending response stays at
        // -2, and an aborted one must not be advanced.
        if (this.state != -2) {
            assert this.state != -3;
            if (this.state == -1)
                this.state = 1;
            assert this.state == 1;
        }
        checkState();
    }
    
    /**
     * Marks this response as aborted.
     */
    public synchronized void abort() {
        checkState();
        assert !active;
        this.state = -3;
        checkState();
    }

    /**
     * Marks this response as pending, unless a window is active.
     * 
     * @see #deactivate()
     */
    public synchronized void markPending() {
        // Ignored while a window is active, so the window position is kept.
        if (active)
            return;
        checkState();
        this.state = -2;
        checkState();
    }
    
    /**
     * Marks this response as being ready for use.
     */
    private synchronized void markReady() {
        checkState();
        assert !active;
        this.state = -1;
        checkState();
    }

    /**
     * Checks whether this response has advanced past the start of its window.
     */
    public boolean isRunning() {
        // True only for a positive state: a window position past 0, or the advanced state 1.
        return this.state != 0 && this.state > 0;
    }

    /**
     * Checks whether this response was aborted.
     * 
     * @see #abort()
     */
    public boolean isAborted() {
        return this.state == -3;
    }

    /**
     * Checks whether this response is pending or ready.
     * 
     * @see #markPending()
     * @see #isReady()
     */
    public boolean isWaiting() {
        return this.state == -2 || this.state == -1;
    }
    
    /**
     * Checks whether this response is ready.
     */
    public boolean isReady() {
        return this.state == -1;
    }

    /**
     * Returns the time at which this response has been created.
     */
    public abstract long getCreatedAt();
    
    /**
     * Returns the estimated heap size occupied by this response.
     */
    public abstract long getSize();
    
    /**
     * Preallocates the buffer when none exists and the estimate exceeds 32 bytes.
     */
    public void allocateBuffer(int sizeEstimate) {
        // Small estimates are left to getOutputStream, which creates a default buffer on first
        // write; an existing buffer is never replaced.
        if (buffer == null && sizeEstimate > 32) buffer = new ByteArrayBuffer(sizeEstimate);
    }
    
    /**
     * Checks whether this response has been completed.
     */
    public abstract boolean isComplete();
    
    /**
     * Checks whether this response was closed and the contents removed.
     */
    public boolean isClosed() {
        return closed;
    }
    
    /**
     * Resets this response
     */
    public abstract void reset();
    
    /**
     * Checks whether this response is empty.
     */
    public abstract boolean isEmpty();

    /**
     * Checks whether this response is full.
     */
    public abstract boolean isFull();
    
    /**
     * Removes the content without closing the response and marks it as ready.
     */
    public void discard() {
        if (closed)
            throw new IllegalStateException();
        
        // Unlike close, the response can be filled again; the next getOutputStream starts from an
        // empty buffer.
        buffer = null;
        markReady();
    }

    /**
     * Definitively closes this response.
     */
    public void close() {
        if (closed)
            throw new IllegalStateException();

        // From here on discard, close, getOutputStream and detachBuffer throw
        // IllegalStateException.
        buffer = null;
        closed = true;
    }
    
    protected EncodingWriter newWriter(Charset encoding) {
        return new EncodingWriter(getOutputStream(), encoding);
    }

    /**
     * Returns an {@link java.io.OutputStream} that can be used to fill the
     * response.
     *
     * @return the output stream to write to.
     */
    public OutputStream getOutputStream() {
        if (closed)
            throw new IllegalStateException();
        if (buffer == null)
            buffer = new ByteArrayBuffer();
        return buffer;
    }
    
    public EncodingWriter getWriter() {
        return newWriter(StandardCharsets.US_ASCII);
    }

    /**
     * Hands the buffer to the caller and clears it, so a second call returns a new empty buffer,
     * not the same bytes.
     */
    protected ByteArrayBuffer detachBuffer () {
        if (closed)
            throw new IllegalStateException();
        if (buffer == null)
            return new ByteArrayBuffer();
        else {
            ByteArrayBuffer b = buffer;
            buffer = null;
            return b;
        }
    }

    public byte[] toByteArray() {
        assert !closed;
        ByteArrayBuffer b = detachBuffer();
        // Only size() bytes are copied, as the backing array may be longer than the content; the
        // response is left without content.
        byte bytes[] = new byte[b.size()];
        System.arraycopy(b.getBuffer(), 0, bytes, 0, b.size());
        return bytes;
    }
    
    public abstract void handle(SessionContext ctx, ChannelResponse response, SessionListener listener);
    
    public abstract SessionCall createCall(ChannelEngine engine, SessionContext ctx, SessionListener listener, long inTime);
    
    public abstract SessionCall openCall(ChannelEngine engine, SessionContext ctx, SessionListener listener, long inTime);
    
    public abstract void process(SessionCall orphan, SessionContext ctx, SessionListener listener) throws ClientException;
    
    public static Session createSession(boolean reconnecting, SessionListener listener) {
        return new ClientSession(reconnecting, listener);
    }

    public static void setSessionTag(String sessionTag) {
        ResponseBuffer.sessionTag = sessionTag;
    }

    public static String getSessionTag() {
        return sessionTag;
    }

    private static String sessionTag;
}
