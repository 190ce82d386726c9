package com.soldanor.mqtt_client.packet;

import java.io.IOException;

/**
 * A packet whose only content is its Packet Identifier (PUBACK, PUBREC, PUBREL, PUBCOMP, UNSUBACK).
 */
abstract class PacketWithIdImpl extends ControlPacketImpl implements PacketWithId {

    private final int packetId;

    PacketWithIdImpl(ControlPacketType type, int packetId) {
        super(type);
        this.packetId = packetId;
    }

    @Override
    public Integer getPacketId() {
        return packetId;
    }

    @Override
    protected byte[] encodeVariableHeader() throws IOException {
        return new byte[] { (byte) (packetId >> 8), (byte) packetId };
    }

    /** Checks type, reserved flags and length of such a packet and returns its (non-zero) id. */
    static int decodeId(ControlPacketType type, byte[] packet) throws ProtocolException {
        checkPacketType(type, packet);
        int flags = packet[0] & 0x0f;
        if (flags != (type == ControlPacketType.PUBREL ? 0x02 : 0)) {
            throw ProtocolException.ProtocolExceptionType.INVALID_RESERVED_FLAGS.newException(packet, flags);
        }
        checkRemainingLength(2, packet);
        int id = decodeShort(packet, 2);
        if (id == 0) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_ID.newException(packet, id);
        }
        return id;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + packetId;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && packetId == ((PacketWithIdImpl) obj).packetId;
    }
}
