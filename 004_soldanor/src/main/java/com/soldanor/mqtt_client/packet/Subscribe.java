/*
 * Builds an outgoing SUBSCRIBE. The fixed-header flags are the reserved 0x02, the variable header
 * is the 2-byte packet id, and the payload lists each subscription as a length-prefixed topic
 * filter followed by one QoS byte.
 */
package com.soldanor.mqtt_client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A SUBSCRIBE: reserved flags 0010, packet id, then each topic filter with its requested QoS.
 */
public final class Subscribe extends ControlPacketImpl implements PacketWithId {

    private final int packetId;
    private final Subscription[] subscriptions;

    public Subscribe(int packetId, Subscription... subscriptions) {
        super(ControlPacketType.SUBSCRIBE);
        this.packetId = packetId;
        this.subscriptions = subscriptions;
    }

    public Subscription[] getSubscriptions() {
        return subscriptions;
    }

    @Override
    public Integer getPacketId() {
        return packetId;
    }

    @Override
    protected byte getControlFlags() {
        return 0x02;
    }

    @Override
    protected byte[] encodeVariableHeader() throws IOException {
        // Big-endian: for example, id 258 gives the bytes 0x01, 0x02.
        return new byte[] { (byte) (packetId >> 8), (byte) packetId };
    }

    @Override
    protected byte[] encodePayload() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // Subscriptions are written in array order; an empty array gives an empty payload.
        for (Subscription subscription : subscriptions) {
            encodeString(o, subscription.getTopicFilter());
            o.writeByte(subscription.getQos().getValue());
        }
        o.close();
        return bo.toByteArray();
    }
}
