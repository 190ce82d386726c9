/*
 * Accumulates one HTTP request from buffers that may each hold any part of it, so feed is called
 * again until it returns true. Bytes are scanned one by one for the CR LF CR LF that ends the
 * head. The head is then parsed, and the body is read either to its Content-Length or through the
 * BodyDecoder's chunk parsing, with every byte also kept in raw. Once the body is complete, its
 * text is set on the parsed request, which the static accessors and toRequest read.
 */
package com.soldanor.buffer2;

import com.soldanor.http.ParseContext;
import com.soldanor.http.StatusException;
import com.soldanor.util.SafeString;
import com.soldanor.util.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Collects the bytes of one HTTP request as they arrive on a connection: the
 * head up to the empty line, then the body, by its Content-Length or chunk by
 * chunk, decoded as text.
 */
public final class SwitchState {

    private final int maxHeadSize;

    private final int maxBodySize;

    /**
     * Every byte taken for this request, head and body alike; getBytes returns a copy of them.
     */
    private final ByteArrayOutputStream raw = new ByteArrayOutputStream();

    /**
     * Stays -1 until the head's empty line is seen, then holds the head's length in bytes, that
     * line included.
     */
    private int headEnd = -1;

    private ParseContext request;

    private BodyDecoder decoder;

    private StringBuilder body;

    /**
     * Body bytes still expected under Content-Length; -1 marks a chunked body.
     */
    private long remaining;

    private boolean done = false;

    /**
     * Only ever set to true, by a failed feed.
     */
    private boolean broken = false;

    public SwitchState(int maxHeadSize, int maxBodySize) {
        this.maxHeadSize = maxHeadSize;
        this.maxBodySize = maxBodySize;
    }

    /**
     * Takes the bytes of the buffer that belong to this request; the rest is left
     * in the buffer. Returns true once the request is complete.
     */
    public boolean feed(ByteBuffer in) throws StatusException, TokenError, NamedError {
        try {
            // The head and the start of the body can arrive in one buffer, so the body step runs
            // in the same call as soon as the head completes.
            if (headEnd == -1) {
                readHead(in);
            }
            if (headEnd != -1 && !done) {
                readBody(in);
            }
            return done;
        } catch (StatusException | TokenError | NamedError e) {
            // Any parse failure marks the state broken before the exception reaches the caller.
            broken = true;
            throw e;
        }
    }

    private void readHead(ByteBuffer in) throws StatusException, TokenError, NamedError {
        while (in.hasRemaining()) {
            byte b = in.get();
            raw.write(b);
            int size = raw.size();
            // Only a LF can complete CR LF CR LF, so the last four bytes are checked just then.
            if (b == '\n' && size >= 4) {
                byte[] bytes = raw.toByteArray();
                if (bytes[size - 2] == '\r' && bytes[size - 3] == '\n' && bytes[size - 4] == '\r') {
                    headEnd = size;
                    // ISO-8859-1 maps each byte to one char, so the head's string offsets match
                    // its byte offsets.
                    startBody(new String(bytes, 0, size, StandardCharsets.ISO_8859_1));
                    return;
                }
            }
            // Runs after the end test: with maxHeadSize 8192, an 8193rd byte that does not finish
            // the head throws 431.
            if (size > maxHeadSize) {
                throw new StatusException(431, "Request Header Fields Too Large", "Request head over " + maxHeadSize + " bytes");
            }
        }
    }

    private void startBody(String head) throws StatusException, TokenError, NamedError {
        request = ParseContext.parseHead(head);
        String url = request.getTarget();
        decoder = new BodyDecoder(request, url);
        body = new StringBuilder();
        // Chunked encoding wins before any Content-Length is looked at.
        if (request.isChunked()) {
            decoder.begin(body, -1L, maxBodySize);
            remaining = -1;
            return;
        }
        String length = request.headerText("Content-Length");
        try {
            // No Content-Length means an empty body, which completes the request at once below.
            remaining = length == null ? 0 : Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            throw new StatusException(400, "Bad Request", "Malformed Content-Length " + length);
        }
        if (remaining < 0) {
            throw new StatusException(400, "Bad Request", "Malformed Content-Length " + length);
        }
        decoder.begin(body, remaining, maxBodySize);
        if (remaining == 0) {
            finish();
        }
    }

    private void readBody(ByteBuffer in) throws TokenError, NamedError {
        if (remaining == -1) {
            // chunked: the decoder keeps a partial chunk until the rest arrives
            while (in.hasRemaining() && decoder.isLengthUnknown()) {
                // copy reads through a duplicate, so the buffer's position moves only by the bytes
                // the decoder used. readChunk returns the offset after them, or -1 when it took
                // all of them, and whatever follows the last chunk stays in the buffer.
                byte[] data = copy(in);
                int next = decoder.readChunk(data, 0, data.length, false);
                int used = next == -1 ? data.length : next;
                raw.write(data, 0, used);
                in.position(in.position() + used);
            }
            if (!decoder.isLengthUnknown()) {
                finish();
            }
            return;
        }
        // Takes no more than the body still needs: with 10 bytes remaining and 25 in the buffer,
        // 10 are taken and 15 stay for the next request.
        int count = (int) Math.min(remaining, in.remaining());
        byte[] data = new byte[count];
        in.get(data);
        raw.write(data, 0, count);
        remaining -= count;
        // The last flag tells the decoder that this piece ends the body.
        decoder.feed(data, 0, count, remaining == 0);
        if (remaining == 0) {
            finish();
        }
    }

    private static byte[] copy(ByteBuffer in) {
        byte[] data = new byte[in.remaining()];
        in.duplicate().get(data);
        return data;
    }

    private void finish() {
        // The decoded text goes to the parsed request, where getSegments later reads it.
        request.setBody(body.toString());
        done = true;
    }

    /** The complete request, for the request handling. */
    public AssertionSwitch toRequest() {
        return new AssertionSwitch(this, null);
    }

    public boolean isBroken() {
        return broken;
    }

    /** Whether the head has been read but not the whole body. */
    public boolean isStarted() {
        return raw.size() > 0;
    }

    static boolean isDone(SwitchState state) {
        return state.done;
    }

    static byte[] getBytes(SwitchState state) {
        return state.raw.toByteArray();
    }

    /** Method, target and version of the request line. */
    static SafeString[] getValues(SwitchState state) {
        return new SafeString[] { state.request.getRequestType(), SafeString.of(state.request.getTarget()), SafeString.of(state.request.getVersion()) };
    }

    static ParseContext parse(SwitchState state) {
        return state.request;
    }

    static Segments getSegments(SwitchState state) {
        return new Segments(state.request.getBody());
    }

    /** The body of the request as text. */
    static final class Segments {

        private final String text;

        Segments(String text) {
            this.text = text;
        }

        String getText() {
            return text;
        }

        /**
         * Builds a new CharRope from the text on each call.
         */
        TextView cursor() {
            CharRope rope = new CharRope();
            rope.append(text.toCharArray());
            return rope;
        }
    }
}
