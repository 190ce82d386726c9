/*
 * Tests the MQTT packet codec byte for byte. It covers the variable-length remaining-length field,
 * the PUBLISH and CONNECT encodings, acknowledgement round trips, UNSUBSCRIBE with non-ASCII
 * filters, and the ProtocolException raised for malformed input. Encoding goes through each
 * packet's encode(). Decoding goes either through the packet class or through the
 * ControlPacketType picked from the first header byte.
 */
package com.soldanor.mqtt_client.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PacketCodecTest {

    @Test
    void remainingLengthTakesOneToFourBytes() throws Exception {
        // Each pair is the largest value for one byte count and the smallest for the next, since
        // every length byte carries 7 bits. 127, 16383 and 2097151 end the 1-, 2- and 3-byte
        // ranges, and 268435455 is the four-byte maximum.
        int[] lengths = { 0, 127, 128, 16383, 16384, 2097151, 2097152, 268435455 };
        int[] sizes = { 1, 1, 2, 2, 3, 3, 4, 4 };
        for (int i = 0; i < lengths.length; i++) {
            byte[] encoded = ControlPacketImpl.encodeRemainingLength(lengths[i]);
            assertEquals(sizes[i], encoded.length, "bytes for " + lengths[i]);
            // decodeRemainingLength reads from index 1, past the header byte, so the encoding is
            // copied in after a placeholder byte 0.
            byte[] packet = new byte[encoded.length + 1];
            System.arraycopy(encoded, 0, packet, 1, encoded.length);
            ControlPacketImpl.RemainingLengthField field = ControlPacketImpl.decodeRemainingLength(packet);
            assertEquals(lengths[i], field.value);
            assertEquals(sizes[i], field.numBytes);
        }
        // 128 is 0 in its low seven bits, with the continuation bit set giving 0x80, then 1 for
        // the next seven bits.
        assertArrayEquals(new byte[] { (byte) 0x80, 0x01 }, ControlPacketImpl.encodeRemainingLength(128));
        // 268435456 is one past the largest length four bytes can hold.
        assertThrows(IllegalArgumentException.class, () -> ControlPacketImpl.encodeRemainingLength(268435456));
        // Four 0xff bytes all continue, so a fifth length byte follows, which is not allowed.
        assertThrows(ProtocolException.class, () -> ControlPacketImpl.decodeRemainingLength(
                new byte[] { 0x30, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x01 }));
    }

    @Test
    void publishEncodesFlagsTopicIdAndPayload() throws Exception {
        Publish publish = new Publish(10, new Message("a/b", new byte[] { 7, 8 }, QoS.AT_LEAST_ONCE, true));
        byte[] wire = publish.encode();
        // 0x33 is type 3 in the high nibble plus QoS 1 as 0x02 and retain as 0x01. Remaining
        // length 9 is 2 + 3 for "a/b", 2 for packet id 10 and 2 payload bytes.
        assertArrayEquals(new byte[] { 0x33, 9, 0, 3, 'a', '/', 'b', 0, 10, 7, 8 }, wire);
        // The first byte selects the packet type, whose decode must give back an equal PUBLISH.
        assertEquals(publish, ControlPacketType.fromHeader(wire[0]).decode(wire));
        // QoS 0 carries no packet id
        assertArrayEquals(new byte[] { 0x30, 4, 0, 1, 't', 9 },
                new Publish(new Message("t", new byte[] { 9 }, QoS.AT_MOST_ONCE, false)).encode());
    }

    @Test
    void malformedPacketsAreRejected() {
        // Header type nibbles 15 and 0 are both refused.
        assertThrows(ProtocolException.class, () -> ControlPacketType.fromHeader((byte) 0xf0));
        assertThrows(ProtocolException.class, () -> ControlPacketType.fromHeader((byte) 0x00));
        // QoS 3
        assertThrows(ProtocolException.class, () -> Publish.decode(new byte[] { 0x36, 5, 0, 1, 't', 0, 1 }));
        // wildcard in a topic name
        assertThrows(ProtocolException.class, () -> Publish.decode(new byte[] { 0x30, 3, 0, 1, '#' }));
        // packet id 0 at QoS 1
        assertThrows(ProtocolException.class, () -> Publish.decode(new byte[] { 0x32, 5, 0, 1, 't', 0, 0 }));
        // PUBREL must carry flags 0010, PUBACK 0000
        assertThrows(ProtocolException.class, () -> ControlPacketType.PUBREL.decode(new byte[] { 0x60, 2, 0, 1 }));
        assertThrows(ProtocolException.class, () -> ControlPacketType.PUBACK.decode(new byte[] { 0x42, 2, 0, 1 }));
        // remaining length not matching the bytes
        assertThrows(ProtocolException.class, () -> ControlPacketType.PUBACK.decode(new byte[] { 0x40, 3, 0, 1 }));
        // Here the remaining length 3 does match the three bytes after it. What sets this apart
        // from the valid SUBACK further down is the return code 3.
        assertThrows(ProtocolException.class, () -> SubAck.decode(new byte[] { (byte) 0x90, 3, 0, 1, 3 }));
        // The length matches too. The byte rejected is return code 6, outside the codes 0 to 5
        // that MQTT 3.1.1 defines for CONNACK.
        assertThrows(ProtocolException.class, () -> ConnAck.parse(new byte[] { 0x20, 2, 0, 6 }));
        // a client never receives a CONNECT
        assertThrows(ProtocolException.class, () -> ControlPacketType.CONNECT.decode(new Connect("c", null, null, true, 0, null).encode()));
    }

    @Test
    void ackPacketsRoundTrip() throws Exception {
        // 258 is 0x0102, written big-endian as 1, 2. 0x62 is type 6 with the required flags 0010.
        assertArrayEquals(new byte[] { 0x62, 2, 1, 2 }, new PubRel(258).encode());
        assertEquals(new PubRel(258), ControlPacketType.PUBREL.decode(new byte[] { 0x62, 2, 1, 2 }));
        // 65535 is the largest packet id two bytes can carry.
        assertEquals(new PubComp(65535), ControlPacketType.PUBCOMP.decode(new PubComp(65535).encode()));
        // Return code 0x80 must come back as 128, so the decoder reads the byte as unsigned.
        assertEquals(java.util.Arrays.asList(0, 2, 0x80),
                SubAck.decode(new byte[] { (byte) 0x90, 5, 0, 1, 0, 2, (byte) 0x80 }).getReturnCodes());
    }

    @Test
    void connectCarriesFlagsAndPayload() {
        // Flags 0xee add up user name 0x80, password 0x40, will retain 0x20, will QoS 1 as 0x08,
        // will flag 0x04 and clean session 0x02. Remaining length 26 is 10 for the variable header
        // with keep-alive 30, plus 4 for "id", plus 3 each for will topic, will payload, user name
        // and password, each after a two-byte length and in that order.
        byte[] wire = new Connect("id", "u", "p", true, 30,
                new Message("w", new byte[] { 1 }, QoS.AT_LEAST_ONCE, true)).encode();
        assertArrayEquals(new byte[] { 0x10, 26, 0, 4, 'M', 'Q', 'T', 'T', 4, (byte) 0xee, 0, 30,
                0, 2, 'i', 'd', 0, 1, 'w', 0, 1, 1, 0, 1, 'u', 0, 1, 'p' }, wire);
    }

    @Test
    void unsubscribeDecodesNonAsciiFilters() throws Exception {
        Unsubscribe unsubscribe = new Unsubscribe(5, new String[] { "caf\u00e9/+", "#" });
        byte[] wire = unsubscribe.encode();
        // "café/+" is 7 UTF-8 bytes, since é takes two. Remaining length is therefore 7 + 2 for
        // its length prefix, 3 for "#" with its prefix and 2 for the packet id, 14 in all;
        // counting characters instead would give 13.
        assertEquals(("caf\u00e9/+").getBytes(StandardCharsets.UTF_8).length + 2 + 3 + 2, wire[1]);
        assertEquals(unsubscribe, Unsubscribe.decode(wire));
    }

    @Test
    void unsubscribeMainPrintsTheDecodedPacketAndTrue() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The capture stream encodes in UTF-8 and is read back as UTF-8, so non-ASCII text
        // survives the round trip.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Unsubscribe.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the split works with every platform's line separator.
        String[] lines = printed.toString("UTF-8").split("\\R");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("UNSUBSCRIBE[topicFilters={,#},packetId=34"), lines[0]);
        assertEquals("true", lines[1]);
    }
}
