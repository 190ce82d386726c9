/*
 * Feeds raw HTTP bytes into SwitchState, an incremental request reader built with a header limit
 * and a body limit. feed returns true only once a whole request has arrived, and it leaves the
 * buffer positioned at the next request. The tests also check the errors raised for malformed or
 * oversized input, a bad percent escape in Codec, and CharRope's text after dropHead.
 */
package com.soldanor.buffer2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.http.StatusException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SwitchStateTest {

    @Test
    void readsBodyByLengthAndLeavesNextRequest() throws Exception {
        byte[] bytes = ("POST /a HTTP/1.1\r\nContent-Length: 5\r\n\r\nhelloGET /b HTTP/1.1\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        // The first argument limits the head and the second limits the body, as the 431 and
        // TokenError cases below show.
        SwitchState state = new SwitchState(1024, 1024);
        // The first 10 bytes are only part of the request line, so feed reports the request
        // incomplete.
        ByteBuffer in = ByteBuffer.wrap(bytes, 0, 10);
        assertFalse(state.feed(in));
        in = ByteBuffer.wrap(bytes, 10, bytes.length - 10);
        // The rest completes the head and the 5-byte body announced by Content-Length.
        assertTrue(state.feed(in));
        assertEquals("hello", state.toRequest().parse().getBody());
        // After feed, the position sits at "GET /b", so exactly the first request was consumed.
        assertEquals("GET /b", new String(bytes, in.position(), 6, StandardCharsets.US_ASCII));
    }

    @Test
    void rejectsMalformedRequests() {
        // A request line without an HTTP version is rejected with 400.
        assertEquals(400, assertThrows(StatusException.class, () -> new SwitchState(1024, 1024)
                .feed(ByteBuffer.wrap("GET /\r\n\r\n".getBytes(StandardCharsets.US_ASCII)))).getStatusCode());
        // A non-numeric Content-Length is rejected with 400.
        assertEquals(400, assertThrows(StatusException.class, () -> new SwitchState(1024, 1024)
                .feed(ByteBuffer.wrap("POST / HTTP/1.1\r\nContent-Length: x\r\n\r\n".getBytes(StandardCharsets.US_ASCII))))
                .getStatusCode());
        // A head longer than the 16-byte limit is rejected with 431.
        assertEquals(431, assertThrows(StatusException.class, () -> new SwitchState(16, 1024)
                .feed(ByteBuffer.wrap("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII))))
                .getStatusCode());
        // A Content-Length of 50 against a body limit of 4 throws TokenError, not a
        // StatusException.
        assertThrows(TokenError.class, () -> new SwitchState(1024, 4)
                .feed(ByteBuffer.wrap("POST / HTTP/1.1\r\nContent-Length: 50\r\n\r\n".getBytes(StandardCharsets.US_ASCII))));
        // A percent escape cut short after one hex digit.
        assertThrows(WrappedError.class, () -> Codec.decodeValue("name=a%2"));
    }

    @Test
    void aRopeAppendedAfterItsHeadWasDroppedAddsOnlyItsText() {
        CharRope rope = new CharRope();
        rope.append("ab".toCharArray());
        CharRope tail = new CharRope();
        tail.append("xyz".toCharArray());
        tail.append("12".toCharArray());
        // Dropping one character turns "xyz12" into "yz12", so appending it gives "ab" + "yz12" =
        // "abyz12", with length 6.
        tail.dropHead(1);
        rope.appendRope(tail);
        assertEquals("abyz12", rope.toString());
        assertEquals(6, rope.length2());
    }
}
