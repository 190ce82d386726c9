package com.soldanor.mqtt_client.packet;

/**
 * The MQTT 3.1.1 control packet types (bits 7-4 of the fixed header).
 */
public enum ControlPacketType {
    CONNECT(1),
    CONNACK(2),
    PUBLISH(3),
    PUBACK(4),
    PUBREC(5),
    PUBREL(6),
    PUBCOMP(7),
    SUBSCRIBE(8),
    SUBACK(9),
    UNSUBSCRIBE(10),
    UNSUBACK(11),
    PINGREQ(12),
    PINGRESP(13),
    DISCONNECT(14);

    private final int value;

    ControlPacketType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @param header the first byte of the fixed header
     * @return the packet type it names
     * @throws ProtocolException for the reserved values 0 and 15
     */
    public static ControlPacketType fromHeader(byte header) throws ProtocolException {
        int type = (header >> 4) & 0x0f;
        if (type < 1 || type > 14) {
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_TYPE.newException(new byte[] { header }, type);
        }
        return values()[type - 1];
    }

    /**
     * Decodes a whole packet of this type (fixed header included). Only the packets a client can
     * receive, plus UNSUBSCRIBE, have a decoder.
     */
    public ControlPacket decode(byte[] packet) throws ProtocolException {
        switch (this) {
        case CONNACK:
            return ConnAck.parse(packet);
        case PUBLISH:
            return Publish.decode(packet);
        case PUBACK:
            return new PubAck(PacketWithIdImpl.decodeId(this, packet));
        case PUBREC:
            return new PubRec(PacketWithIdImpl.decodeId(this, packet));
        case PUBREL:
            return new PubRel(PacketWithIdImpl.decodeId(this, packet));
        case PUBCOMP:
            return new PubComp(PacketWithIdImpl.decodeId(this, packet));
        case SUBACK:
            return SubAck.decode(packet);
        case UNSUBSCRIBE:
            return Unsubscribe.decode(packet);
        case UNSUBACK:
            return new UnsubAck(PacketWithIdImpl.decodeId(this, packet));
        case PINGRESP:
            ControlPacketImpl.checkRemainingLength(0, packet);
            return new PingResp();
        default:
            throw ProtocolException.ProtocolExceptionType.INVALID_PACKET_TYPE.newException(packet, value);
        }
    }
}
