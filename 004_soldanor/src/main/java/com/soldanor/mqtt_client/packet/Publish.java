/*
 * Models an MQTT PUBLISH packet both ways. decode parses raw bytes into a Publish whose header
 * flags and Message come from the first byte. getControlFlags, encodeVariableHeader and
 * encodePayload override ControlPacketImpl and supply the pieces for sending. Header is built from
 * the message's QoS and retain flag, so the two always agree. The packet id is null unless one was
 * given or decoded for QoS 1 or 2.
 */
package com.soldanor.mqtt_client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A PUBLISH: flags DUP, QoS, RETAIN; variable header topic name and (QoS 1, 2) packet id; payload the
 * application message.
 */
public final class Publish extends ControlPacketImpl implements PacketWithId {

    /** The flags of the fixed header. */
    public static final class Header {
        private final boolean dup;
        private final QoS qos;
        private final boolean retain;

        Header(boolean dup, QoS qos, boolean retain) {
            this.dup = dup;
            this.qos = qos;
            this.retain = retain;
        }

        public boolean isDup() {
            return dup;
        }

        public QoS getQos() {
            return qos;
        }

        public boolean isRetain() {
            return retain;
        }
    }

    private final Header header;
    private final Integer packetId;
    private final Message message;

    /** A QoS 0 publish, without packet id. */
    public Publish(Message message) {
        // Callers pass a QoS 0 message here: with packetId null, the variable header carries the
        // topic only.
        this(false, null, message);
    }

    public Publish(int packetId, Message message) {
        this(false, packetId, message);
    }

    /**
     * dup is true only through decode; both public constructors pass false.
     */
    private Publish(boolean dup, Integer packetId, Message message) {
        super(ControlPacketType.PUBLISH);
        this.header = new Header(dup, message.getQos(), message.isRetained());
        this.packetId = packetId;
        this.message = message;
    }

    public static Publish decode(byte[] packet) throws ProtocolException {
        checkPacketType(ControlPacketType.PUBLISH, packet);
        RemainingLengthField field = decodeRemainingLength(packet);
        checkLength(field, packet);
        // Low nibble of the first byte: bit 3 is DUP, bits 2-1 are QoS, bit 0 is RETAIN. For first
        // byte 0x3B the flags are 0x0B: DUP set, QoS (0x0B >> 1) & 3 = 1, RETAIN set. QoS bits 11
        // make fromValue throw.
        int flags = packet[0] & 0x0f;
        QoS qos = QoS.fromValue(flags >> 1 & 0x03);
        // Skips the type byte and the remaining-length bytes to reach the topic's length prefix.
        int i = 1 + field.numBytes;
        String topic = decodeString(packet, i);
        // A topic name, unlike a filter, may not hold the wildcards + or #.
        if (topic.indexOf('+') >= 0 || topic.indexOf('#') >= 0) {
            throw ProtocolException.ProtocolExceptionType.INVALID_TOPIC.newException(packet, i);
        }
        // Moves past the 2-byte length prefix and the topic bytes, rereading the prefix to get the
        // length.
        i += 2 + decodeShort(packet, i);
        Integer id = null;
        // Only QoS 1 and 2 carry a packet id, and an id of 0 is rejected.
        if (qos != QoS.AT_MOST_ONCE) {
            id = decodeShort(packet, i);
            if (id == 0) {
                throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_ID.newException(packet, id);
            }
            i += 2;
        }
        // Everything after the variable header is the payload, which may be empty.
        byte[] payload = Arrays.copyOfRange(packet, i, packet.length);
        return new Publish((flags & 0x08) != 0, id, new Message(topic, payload, qos, (flags & 0x01) != 0, (flags & 0x08) != 0));
    }

    public Header getHeader() {
        return header;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public Integer getPacketId() {
        return packetId;
    }

    @Override
    protected byte getControlFlags() {
        // Rebuilds the flag nibble. For example dup false, QoS 2 and retain true give 0 | 2 << 1 |
        // 1 = 0x05, since << binds tighter than |.
        return (byte) ((header.dup ? 0x08 : 0) | header.qos.getValue() << 1 | (header.retain ? 0x01 : 0));
    }

    @Override
    protected byte[] encodeVariableHeader() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        encodeString(o, message.getTopicName());
        // writeShort writes the low 16 bits big-endian.
        if (packetId != null) {
            o.writeShort(packetId);
        }
        o.close();
        return bo.toByteArray();
    }

    @Override
    protected byte[] encodePayload() throws IOException {
        return message.getPayload();
    }

    @Override
    public int hashCode() {
        // dup is left out of the hash. Packets that are equal still hash alike, because equals
        // compares dup as well as these.
        return (super.hashCode() * 31 + message.hashCode()) * 31 + (packetId == null ? 0 : packetId);
    }

    @Override
    public boolean equals(Object obj) {
        // The cast expects super.equals to have returned false for anything that is not a Publish.
        if (!super.equals(obj)) {
            return false;
        }
        Publish other = (Publish) obj;
        return header.dup == other.header.dup && message.equals(other.message)
                && (packetId == null ? other.packetId == null : packetId.equals(other.packetId));
    }
}
