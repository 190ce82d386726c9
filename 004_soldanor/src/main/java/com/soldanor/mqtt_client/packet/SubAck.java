/*
 * Decodes a SUBACK into its packet id and the list of per-subscription return codes, checking each
 * code as it is read.
 */
package com.soldanor.mqtt_client.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * A SUBACK: packet id, then one return code per subscription (the granted QoS, or 0x80 for failure).
 */
public final class SubAck extends ControlPacketImpl implements PacketWithId {

    public static final int FAILURE = 0x80;

    private final int packetId;
    private final List<Integer> returnCodes;

    public SubAck(int packetId, List<Integer> returnCodes) {
        super(ControlPacketType.SUBACK);
        this.packetId = packetId;
        this.returnCodes = returnCodes;
    }

    public static SubAck decode(byte[] packet) throws ProtocolException {
        checkPacketType(ControlPacketType.SUBACK, packet);
        RemainingLengthField field = decodeRemainingLength(packet);
        checkLength(field, packet);
        int i = 1 + field.numBytes;
        int id = decodeShort(packet, i);
        List<Integer> codes = new ArrayList<>();
        // Each byte after the packet id is one return code, kept in order; a packet with no codes
        // yields an empty list.
        for (i += 2; i < packet.length; i++) {
            // Masked to 0-255 so that 0x80 compares as 128, not -128.
            int code = packet[i] & 0xff;
            // Allowed are 0, 1 and 2 (the granted QoS) and 0x80; for example 0x03 is rejected.
            if (code > 2 && code != FAILURE) {
                throw ProtocolException.ProtocolExceptionType.INVALID_RETURN_CODE.newException(packet, code);
            }
            codes.add(code);
        }
        return new SubAck(id, codes);
    }

    @Override
    public Integer getPacketId() {
        return packetId;
    }

    public List<Integer> getReturnCodes() {
        return returnCodes;
    }
}
