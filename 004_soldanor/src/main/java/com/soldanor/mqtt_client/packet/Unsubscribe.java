/*
 * Models an MQTT UNSUBSCRIBE packet as a packet id plus an ordered array of topic filters,
 * overriding the variable-header, payload and flag hooks of ControlPacketImpl. The static decode
 * turns a complete packet's bytes back into an instance. Decoding and encoding agree on the flag
 * nibble 0x02 and on what makes two packets equal, so main can round-trip a sample packet and
 * compare the result with the original.
 */
package com.soldanor.mqtt_client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Unsubscribe extends ControlPacketImpl implements PacketWithId {
    private static final String SAMPLE_TOPIC;
    /**
     * The MQTT standard fixes this reserved flag nibble for UNSUBSCRIBE; decode rejects any other
     * low nibble in the first byte, and getControlFlags reports this value.
     */
    private static final byte CONTROL_FLAGS = 0x02;

    /**
     * Topic filters in the order they are encoded, stored exactly as passed to the constructor.
     */
    private final String[] topicFilters;

    /**
     * Only the low 16 bits of this id are written when the packet is encoded.
     */
    private int packetId;

    static {
        // XOR-decodes the sample topic
        String topic = "";
        for (int i = 0;i < topic.length();i++) {
            int j = i % 7;
            int k;
            switch(j) {
            case 0:
                k = 102;
                break;
            case 1:
                k = 29;
                break;
            case 2:
                k = 21;
                break;
            case 3:
                k = 108;
                break;
            case 4:
                k = 75;
                break;
            case 5:
                k = 43;
                break;
            default:
                k = 110;
    
            }
            topic = topic.substring(0,i)
                + (char)(k ^ topic.charAt(i))
                + topic.substring(i + 1);
        }
        SAMPLE_TOPIC = topic.intern();

    }

    /**
     * Parses a whole packet, fixed header included, and throws on an empty array, a wrong type,
     * wrong flags, or topic strings that run past the end.
     */
    public static ControlPacketImpl decode(byte[] bytes) throws ProtocolException {

        if (bytes.length == 0) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_LENGTH.newException(bytes, 0);
        }

        int packetLen = bytes.length;

        checkPacketType(ControlPacketType.UNSUBSCRIBE, bytes);

        byte controlFlags = bytes[0];

        // Keeps only the low four bits, which hold the flags; the high nibble holds the packet
        // type checked above.
        controlFlags &= 0x0f;

        if (controlFlags != CONTROL_FLAGS) {
            throw ProtocolException.ProtocolExceptionType.INVALID_RESERVED_FLAGS.newException(bytes, (int) controlFlags);
        }

        // Index 1 is the first remaining-length byte, directly after the type-and-flags byte.
        int i = 1;

        // rem-len field
        RemainingLengthField remLenField = decodeRemainingLength(bytes);

        // Example: a one-byte remaining length leaves i at 2, so the packet id is read from bytes
        // 2 and 3 and the first topic filter starts at byte 4.
        i += remLenField.numBytes;

        // packetId field
        Integer packetId = decodeShort(bytes, i);
        i += 2;

        // payload
        List<String> l = new ArrayList<>();

        while (i < packetLen) {
            String topicFilter = decodeString(bytes, i);
            l.add(topicFilter);
            // Each filter takes a two-byte length prefix plus its UTF-8 bytes, so "a/b" moves i
            // forward by 5; counting chars instead would misplace the next filter after any
            // multi-byte character.
            i += topicFilter.getBytes(StandardCharsets.UTF_8).length + 2;
        }

        // The loop stops as soon as i reaches or passes the end, so i greater than the length
        // means the last string claimed more bytes than the packet holds.
        if (i != packetLen) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_LENGTH.newException(bytes, packetLen);
        }

        String[] topicFilters = l.toArray(new String[0]);

        Unsubscribe msg = new Unsubscribe(packetId, topicFilters);

        return msg;
    }

    public Unsubscribe(int packetId, String[] topicFilters) {
        super(ControlPacketType.UNSUBSCRIBE);
        this.packetId = packetId;
        this.topicFilters = topicFilters;
    }

    @Override
    protected byte[] encodePayload() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        DataOutputStream o = new DataOutputStream(bo);

        for (String topicFilter : topicFilters) {
            encodeString(o, topicFilter);
        }

        o.close();

        return bo.toByteArray();
    }

    @Override
    protected byte[] encodeVariableHeader() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        DataOutputStream o = new DataOutputStream(bo);

        // DataOutputStream writes the low 16 bits big-endian: an id of 34 becomes 0x00 0x22, and
        // values above 65535 lose their high bits.
        o.writeShort(packetId);

        o.close();

        return bo.toByteArray();
    }

    @Override
    protected byte getControlFlags() {
        return CONTROL_FLAGS;
    }

    /**
     * Returns the held array itself, so changing its elements changes this packet's encoding, hash
     * and equality.
     */
    public String[] getTopicFilters() {
        return topicFilters;
    }

    @Override
    public Integer getPacketId() {
        return packetId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + packetId;
        result = prime * result + Arrays.hashCode(topicFilters);
        return result;
    }

    /**
     * Another Unsubscribe is equal only if its base state and packet id match and its filters
     * match element by element in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Unsubscribe other = (Unsubscribe) obj;
        if (packetId != other.packetId)
            return false;
        if (!Arrays.equals(topicFilters, other.topicFilters))
            return false;
        return true;
    }

    /**
     * Builds a packet with id 34 and two filters, encodes it, decodes the bytes, then prints the
     * decoded packet and whether it equals the original.
     */
    public static void main(String[] args) throws Exception {
        ControlPacketImpl msg = new Unsubscribe(34, new String[] {
                SAMPLE_TOPIC, "#" });

        byte[] buf = msg.encode();

        ControlPacketImpl msg2 = Unsubscribe.decode(buf);

        System.out.println(msg2);

        System.out.println(msg2.equals(msg));

    }

}
