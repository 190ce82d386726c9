/*
 * Relays the MQTT client callbacks of one RelayClient into the relay's own bookkeeping. Each
 * callback except onPublish first runs the MqttHandler behaviour. It then updates the connection
 * registry, notifies the disconnect listener, routes subscription acknowledgements to a receiver,
 * or stores publishes. An optional forward listener also gets the connection and disconnection
 * events.
 */
package com.soldanor.mqtt_extender.relay;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_extender.broker.MqttHandler;

/**
 * <pre>
 * The Class ProtocolHandler:
 * handles the MQTT client events of a {@link RelayClient}.
 * </pre>
 */
public class ProtocolHandler extends MqttHandler {

    /**
     * The same object given to the superclass, kept as a RelayClient so its registry, listeners
     * and receivers can be reached.
     */
    final RelayClient client;

    protected ProtocolHandler(RelayClient client) {
        super(client);
        this.client = client;
    }

    @Override
    public void onConnAck(ConnAck connAck) {
        super.onConnAck(connAck);
        // Only an ACCEPTED return code marks the client connected; any other code leaves the
        // registry untouched, but the forward listener is still told.
        if (connAck.getReturnCode().equals(ConnAck.ReturnCode.ACCEPTED)) {
            RelayClient.getConnectionRegistry(client).setConnected(client.getClientId(), true);
        }

        if (RelayClient.getForwardListener(client) != null) {
            RelayClient.getForwardListener(client).onConnAck(connAck);
        }
    }

    @Override
    public void onDisconnect(StatusListener status) {
        super.onDisconnect(status);
        // The disconnect listener is called without a null check, so it must be set before a
        // disconnect arrives.
        RelayClient.getDisconnectListener(client).onDisconnected(client.getClientId());
        if (RelayClient.getForwardListener(client) != null) {
            RelayClient.getForwardListener(client).onDisconnect(status);
        }
    }

    @Override
    public void onSubAck(SubAck subAck, Subscription... subscriptions) {
        super.onSubAck(subAck, subscriptions);

        // Only the first subscription's topic filter picks the receiver, so at least one
        // subscription is required.
        String topic = subscriptions[0].getTopicFilter();
        SubscriptionReceiver receiver = client.receivers.findReceiver(topic);
        if (null == receiver) {
            RelayClient.getLogger().warn(LOG_MESSAGE,
                    new Object[] { topic, client });
            return;
        }
        receiver.onSubAck(subAck);
    }

    @Override
    public void onPublish(Publish message) {
        // Skips the superclass and hands the message straight to the client's forwarding.
        client.forwardPublish(message);
    }

    @Override
    public void onPublishStored(Publish publish) {
        super.onPublishStored(publish);
        // QoS 0 messages are dropped here; QoS 1 and 2 are kept through storePublish.
        if (publish.getHeader().getQos().getValue() > 0) { // QoS above 0: keep it
            RelayClient.storePublish(client, publish);
        }
    }

    private static final String LOG_MESSAGE = "";

}
