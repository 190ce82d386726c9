package com.soldanor.client.http;

import com.soldanor.net.channel.ChannelResponse;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * One request's answer while the request handling builds it: its head is written through a
 * {@link ResponseWriter}, its body through {@link #getBody()}; {@link #complete()} sends it on the
 * connection once the head is closed.
 */
public class Exchange {

    /** Stage flag: the answer is left to a handler that completes it later. */
    public static final int PENDING = 1;

    private final ChannelResponse response;

    final int requestId;

    private int status;

    private boolean headClosed;

    private StringWriter body = new StringWriter();

    private boolean closed;

    public Exchange(ChannelResponse response, int requestId) {
        this.response = response;
        this.requestId = requestId;
    }

    /** Sets the stage the handling of the request is in (flags such as {@link #PENDING}). */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPending() {
        return (status & PENDING) != 0;
    }

    /** The handling of the request is over: the exchange leaves the stage it was set to. */
    public void reset() {
        status = 0;
    }

    /** Drops what a failed handling left: the exchange is no more pending and its answer starts over. */
    public void finish() {
        status = 0;
        headClosed = false;
        body = new StringWriter();
    }

    /** Starts the head of the answer. */
    public ResponseWriter openResponse() {
        return new ResponseWriter(this, response);
    }

    void closeHead() {
        headClosed = true;
    }

    /** The length of the body to come, in characters. */
    public void setLength(int length) {
        body = new StringWriter(length);
    }

    public StringWriter getBody() {
        return body;
    }

    /** Whether the head of an answer is closed and the answer not sent yet. */
    public boolean hasPendingWrites() {
        return headClosed && !response.isCommitted();
    }

    /** Closes the connection the request came on: no answer goes out on it any more. */
    public void close() {
        closed = true;
        response.getChannel().close();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Sends the answer, once its head is closed and if it is not out yet; returns whether it is out. */
    public boolean complete() throws IOException {
        if (headClosed && !response.isCommitted()) {
            response.send(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return response.isCommitted();
    }
}
