package com.soldanor.mqtt_extender.session;

import com.soldanor.mqtt_extender.json.packet.JsonControlPacket;

/**
 * A request a client sent in JSON form, kept until the broker completes it: its packet goes back to the
 * client as the confirmation.
 */
public class SubscriptionHandler {

    private final JsonControlPacket packet;

    public SubscriptionHandler(JsonControlPacket packet) {
        this.packet = packet;
    }

    public JsonControlPacket getPacket() {
        return packet;
    }
}
