/*
 * Answers an incoming unsubscribe acknowledgement by building a JUnsubAck with the session's
 * current message id, encoding it and sending it through the connection.
 */
package com.soldanor.mqtt_extender.callback2;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.core.Listener;
import com.soldanor.mqtt_extender.core.Session;
import com.soldanor.mqtt_extender.json.codec.PacketEncoder;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

/**
 *
 * The callback fired as soon as an {@link UnsubAck} is received.
 */
class UnsubAckHandler implements Listener<UnsubAck> {
    final Session session;
    final Connection connection;

    UnsubAckHandler(Connection sender, Session session) {
        this.connection = sender;
        this.session = session;
    }

    @Override
    public void onPacket(UnsubAck ack) {
        // The id is taken from the session, not from the received ack, whose contents this method
        // never reads.
        int messageId = session.getMessageId();
        JUnsubAck unsubAck = new JUnsubAck(messageId);
        Connection.sendMessage(connection, PacketEncoder.encode(unsubAck), false);
    }
}
