package com.soldanor.mqtt_extender.item.parse;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.item.PacketHandler;
import com.soldanor.mqtt_extender.item.PublishRequest;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;

/**
 * A handler of {@code Publish} packets; it encodes the response of the
 * related request and passes it to the owning {@link ItemManager}.
 */
class PublishHandler implements PacketHandler<Publish> {
    final PublishRequest request;

    final ItemManager owner;

    PublishHandler(final ItemManager owner, final PublishRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onPacket(final Publish publish) {
        ItemManager.notifyPublish(owner, JsonEncoder.encode(request.getResponse()),
                false);
    }
}
