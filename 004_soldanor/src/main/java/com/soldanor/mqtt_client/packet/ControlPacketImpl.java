package com.soldanor.mqtt_client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Base of the MQTT 3.1.1 packets: the fixed header (type, flags, remaining length) and the codec
 * helpers shared by the subclasses. A decoder is handed the whole packet, fixed header included.
 */
public abstract class ControlPacketImpl implements ControlPacket {

    /** Largest value the 4-byte remaining length can hold. */
    public static final int MAX_REMAINING_LENGTH = 268435455;

    public static boolean traceToggle, debugToggle, countResizes, flag, countingEnabled, flipped, flowFlag, stateFlag,
            toggle, c;

    private final ControlPacketType type;

    protected int packetLength;

    protected int payloadLength;

    protected ControlPacketImpl(ControlPacketType type) {
        this.type = type;
    }

    @Override
    public ControlPacketType getType() {
        return type;
    }

    /** @return the four low bits of the first header byte */
    protected byte getControlFlags() {
        return 0;
    }

    protected byte[] encodeVariableHeader() throws IOException {
        return new byte[0];
    }

    protected byte[] encodePayload() throws IOException {
        return new byte[0];
    }

    @Override
    public byte[] encode() {
        try {
            byte[] variableHeader = encodeVariableHeader();
            byte[] payload = encodePayload();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(type.getValue() << 4 | getControlFlags());
            out.write(encodeRemainingLength(variableHeader.length + payload.length));
            out.write(variableHeader);
            out.write(payload);
            packetLength = out.size();
            payloadLength = payload.length;
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes the remaining length: 7 bits a byte, least significant group first, bit 7 set while
     * more bytes follow.
     */
    public static byte[] encodeRemainingLength(long length) {
        if (length < 0 || length > MAX_REMAINING_LENGTH) {
            throw new IllegalArgumentException("Remaining length out of range: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(4);
        do {
            int digit = (int) (length % 128);
            length /= 128;
            out.write(length > 0 ? digit | 0x80 : digit);
        } while (length > 0);
        return out.toByteArray();
    }

    /** The decoded remaining length and the number of bytes it took. */
    public static final class RemainingLengthField {
        public final int value;
        public final int numBytes;

        RemainingLengthField(int value, int numBytes) {
            this.value = value;
            this.numBytes = numBytes;
        }
    }

    /** Decodes the remaining length that follows the first byte of a whole packet. */
    protected static RemainingLengthField decodeRemainingLength(byte[] packet) throws ProtocolException {
        int value = 0;
        int multiplier = 1;
        for (int i = 1; i < packet.length && i <= 4; i++) {
            value += (packet[i] & 0x7f) * multiplier;
            if ((packet[i] & 0x80) == 0) {
                return new RemainingLengthField(value, i);
            }
            multiplier *= 128;
        }
        throw ProtocolException.ProtocolExceptionType.INVALID_REMAINING_LENGTH.newException(packet, value);
    }

    /** Checks the first byte names the given type. */
    protected static void checkPacketType(ControlPacketType expected, byte[] packet) throws ProtocolException {
        if (packet.length == 0 || ControlPacketType.fromHeader(packet[0]) != expected) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_TYPE.newException(packet,
                    packet.length == 0 ? 0 : (packet[0] >> 4) & 0x0f);
        }
    }

    /** Checks the remaining length is the expected one and matches the bytes present. */
    protected static void checkRemainingLength(int expected, byte[] packet) throws ProtocolException {
        RemainingLengthField field = decodeRemainingLength(packet);
        if (field.value != expected) {
            throw ProtocolException.ProtocolExceptionType.INVALID_REMAINING_LENGTH.newException(packet, field.value);
        }
        checkLength(field, packet);
    }

    /** Checks the packet holds exactly as many bytes as its remaining length announces. */
    static void checkLength(RemainingLengthField field, byte[] packet) throws ProtocolException {
        if (1 + field.numBytes + field.value != packet.length) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_LENGTH.newException(packet, packet.length);
        }
    }

    /** Reads a two-byte big-endian integer. */
    protected static Integer decodeShort(byte[] packet, int offset) throws ProtocolException {
        if (offset + 2 > packet.length) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_LENGTH.newException(packet, packet.length);
        }
        return (packet[offset] & 0xff) << 8 | packet[offset + 1] & 0xff;
    }

    /** Reads a UTF-8 string prefixed by its two-byte length. */
    protected static String decodeString(byte[] packet, int offset) throws ProtocolException {
        int length = decodeShort(packet, offset);
        if (offset + 2 + length > packet.length) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_LENGTH.newException(packet, packet.length);
        }
        return new String(packet, offset + 2, length, StandardCharsets.UTF_8);
    }

    /** Writes a UTF-8 string prefixed by its two-byte length. */
    protected static void encodeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && type == ((ControlPacketImpl) obj).type;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, new PacketToStringStyle());
    }
}
