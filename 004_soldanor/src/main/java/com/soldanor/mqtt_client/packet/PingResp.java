package com.soldanor.mqtt_client.packet;

/**
 * A PINGRESP, the broker's answer to a PINGREQ.
 */
public final class PingResp extends ControlPacketImpl {

    public PingResp() {
        super(ControlPacketType.PINGRESP);
    }
}
