package com.soldanor.mqtt_extender.callback2;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.core.Listener;
import com.soldanor.mqtt_extender.core.PublishSource;
import com.soldanor.mqtt_extender.json.codec.PacketEncoder;

/**
 * A {@link Listener} that sends the packet held by a {@link PublishSource} through a {@link Connection}
 * when a {@link com.soldanor.mqtt_client.packet.Publish} is notified.
 */
class PublishHandler implements Listener<Publish> {
    final Connection connection;
    final PublishSource session;

    PublishHandler(Connection sender, PublishSource session) {
        this.connection = sender;
        this.session = session;
    }

    @Override public void onPacket(Publish publish) {
        Connection.sendPublish(connection, PacketEncoder.encode(session.getPublish()), false);
    }
}
