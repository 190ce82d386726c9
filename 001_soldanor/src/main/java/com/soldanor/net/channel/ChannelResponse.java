package com.soldanor.net.channel;

import com.soldanor.http.DateFormats;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a request, written on its connection: either whole, with its
 * length, or as a stream of chunks that keeps the connection until it is ended.
 */
public class ChannelResponse {

    private final Channel channel;

    private final boolean keepAlive;

    private int status = 200;

    private String reason = "OK";

    private final Map<String, String> headers = new LinkedHashMap<>();

    private boolean committed = false;

    private boolean streaming = false;

    private boolean ended = false;

    public ChannelResponse(Channel channel, boolean keepAlive) {
        this.channel = channel;
        this.keepAlive = keepAlive;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setStatus(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Writes the whole answer with the given body. */
    public synchronized void send(byte[] body) throws IOException {
        if (committed) {
            throw new IllegalStateException("Response already sent");
        }
        headers.put("Content-Length", String.valueOf(body.length));
        byte[] head = head();
        ByteBuffer out = ByteBuffer.allocate(head.length + body.length);
        out.put(head).put(body).flip();
        channel.write(out);
        ended = true;
        notifyAll();
    }

    /** Writes the head of an answer whose body follows in chunks; the connection stays open until endStream. */
    public synchronized void startStream() throws IOException {
        if (committed) {
            throw new IllegalStateException("Response already sent");
        }
        headers.put("Transfer-Encoding", "chunked");
        streaming = true;
        channel.write(ByteBuffer.wrap(head()));
    }

    public synchronized void writeChunk(byte[] data) throws IOException {
        if (!streaming || ended) {
            throw new IllegalStateException("Response not streaming");
        }
        if (data.length == 0) {
            return;
        }
        byte[] size = (Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.US_ASCII);
        ByteBuffer out = ByteBuffer.allocate(size.length + data.length + 2);
        out.put(size).put(data).put((byte) '\r').put((byte) '\n').flip();
        channel.write(out);
    }

    public synchronized void endStream() throws IOException {
        if (!streaming || ended) {
            return;
        }
        ended = true;
        notifyAll();
        channel.write(ByteBuffer.wrap("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII)));
    }

    public synchronized boolean isCommitted() {
        return committed;
    }

    public synchronized boolean isStreaming() {
        return streaming && !ended;
    }

    /** Waits up to the timeout (ms) for a streaming answer to be ended; returns whether it is. */
    public synchronized boolean awaitEnd(long timeout) throws InterruptedException {
        if (!ended) {
            wait(timeout);
        }
        return ended;
    }

    /** Whether the connection can carry a further request once this answer is out. */
    public synchronized boolean keepsConnection() {
        return keepAlive && ended;
    }

    private byte[] head() {
        committed = true;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        head.append("Date: ").append(DateFormats.formatter.get().format(new Date())).append("\r\n");
        if (!keepAlive) {
            headers.put("Connection", "close");
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        return head.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
