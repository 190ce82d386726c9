package com.soldanor.mqtt_client.packet;

/**
 * A PINGREQ, sent to keep the connection alive.
 */
public final class PingReq extends ControlPacketImpl {

    public PingReq() {
        super(ControlPacketType.PINGREQ);
    }
}
