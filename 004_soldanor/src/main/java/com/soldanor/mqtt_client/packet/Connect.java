/*
 * Builds the CONNECT variable header and payload, which ControlPacketImpl.encode wraps in the
 * fixed header. The connect flags and the payload both come from the same null checks on will,
 * username and password. As a result, each field written to the payload has its flag set, and the
 * fields appear in the order the flags announce.
 */
package com.soldanor.mqtt_client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONNECT: protocol name "MQTT", level 4, connect flags, keep-alive; payload client id, will topic
 * and message, username, password (each present as its flag says).
 */
public final class Connect extends ControlPacketImpl {

    private static final int PROTOCOL_LEVEL = 4;

    private final String clientId;
    private final String username;
    private final String password;
    private final boolean cleanSession;
    private final int keepAlive;
    private final Message will;

    public Connect(String clientId, String username, String password, boolean cleanSession, int keepAlive,
            Message will) {
        super(ControlPacketType.CONNECT);
        this.clientId = clientId;
        this.username = username;
        this.password = password;
        this.cleanSession = cleanSession;
        this.keepAlive = keepAlive;
        this.will = will;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    @Override
    protected byte[] encodeVariableHeader() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        encodeString(o, "MQTT");
        o.writeByte(PROTOCOL_LEVEL);
        // Flag bits: 0x02 clean session, 0x04 will, bits 3-4 will QoS, 0x20 will retain, 0x40
        // password, 0x80 username. For example, clean session with a will at QoS 1, retained, plus
        // username and password gives 0x02|0x04|0x08|0x20|0x40|0x80 = 0xEE.
        int flags = cleanSession ? 0x02 : 0;
        if (will != null) {
            flags |= 0x04 | will.getQos().getValue() << 3 | (will.isRetained() ? 0x20 : 0);
        }
        if (username != null) {
            flags |= 0x80;
            // A password given without a username is left out of both the flags and the payload.
            if (password != null) {
                flags |= 0x40;
            }
        }
        o.writeByte(flags);
        // writeShort keeps only the low 16 bits and writes them big-endian.
        o.writeShort(keepAlive);
        o.close();
        return bo.toByteArray();
    }

    @Override
    protected byte[] encodePayload() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        encodeString(o, clientId);
        if (will != null) {
            encodeString(o, will.getTopicName());
            // The will payload gets a two-byte length prefix; writeShort keeps only the low 16
            // bits of that length.
            o.writeShort(will.getPayload().length);
            o.write(will.getPayload());
        }
        if (username != null) {
            encodeString(o, username);
            if (password != null) {
                encodeString(o, password);
            }
        }
        o.close();
        return bo.toByteArray();
    }
}
