/*
 * Listens to broker packets on behalf of an MqttClient. Each overridden handler first runs the
 * inherited behaviour, then updates connection state or routes the packet. An accepted ConnAck
 * fires the connect notifier and a packet error fires the disconnect notifier, and both are then
 * passed to the optional connection handler. A SubAck goes to the SubscriptionTarget registered
 * for the first subscription's topic filter, and each incoming publish with a QoS above zero is
 * acknowledged through the client.
 */
package com.soldanor.mqtt_extender.callbacks2;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.transport.PacketErrorEvent;
import com.soldanor.mqtt_extender.session3.AbstractPacketListener;

public class ProtocolListener extends AbstractPacketListener {
    
    /**
     * Message used for the warning logged when no subscription target matches; the topic filter
     * and client are passed as its parameters.
     */
    private static final String logTag;
    
    /**
     * Kept as well as being handed to super, so the handlers can reach the client's static
     * accessors and its subscriptionTargets.
     */
    final MqttClient client;
    
    protected ProtocolListener(MqttClient client) {
        super(client);
        this.client = client;
    }
    
    /**
     * Manages a {@link ConnAck} packet received. If the request was accepted, marks the connection
     * as connected.
     * 
     * If a connection handler is present, calls it.
     * 
     */
    @Override
    public void onConnAck(ConnAck packet) {
        super.onConnAck(packet);
        
        // Only an ACCEPTED return code reports the client as connected, and the connection handler
        // below still receives refused ConnAcks.
        if (packet.getReturnCode().equals(ConnAck.ReturnCode.ACCEPTED)) {
            MqttClient.getConnectNotifier(client).notifyConnected(client.getClientId(), true);
        }

        
        // Runs for every ConnAck whatever its return code, so the handler itself must inspect the
        // code.
        if (MqttClient.getConnectionHandler(client) != null) {
            MqttClient.getConnectionHandler(client).connectionAcknowledged(packet);
        }
    }
    
    
    /**
     * Manages a {@link PacketErrorEvent} detected. Notifies the disconnection and calls the
     * connection handler, if provided.
     * 
     */
    @Override
    public void onPacketError(PacketErrorEvent e) {
        super.onPacketError(e);

        // Every packet error is reported as a disconnection, and this notification happens before
        // the connection handler learns of the failure.
        MqttClient.getDisconnectNotifier(client).notifyDisconnected(client.getClientId());
        if (MqttClient.getConnectionHandler(client) != null) {
            MqttClient.getConnectionHandler(client).connectionFailed(e);
        }
    }
    
    
    /**
     * Manages a {@link SubAck} packet received. It passes the packet to the _SubscriptionTarget_
     * corresponding to the topic name.
     * 
     */
    @Override
    public void onSubAck(SubAck packet, Subscription... subscriptions) {
        super.onSubAck(packet, subscriptions);
        
        // Only the first subscription's topic filter routes the whole SubAck, so the array must
        // hold at least one element or indexing throws ArrayIndexOutOfBoundsException.
        String topicName = subscriptions[0].getTopicFilter();
        Object[] params = {topicName, client};
        int guard = MqttClient.guard;
        SubscriptionTarget entry = client.subscriptionTargets.findTarget(topicName);
        if (entry == null) {
            // Logged when no target is registered for the topic filter; with guard at zero, the
            // method then returns without passing on the packet.
            MqttClient.getLogger().warn(logTag, params);
            if (guard == 0) {
                return;
            }
        }
        entry.acceptSubAck(packet);
    }
    
    
    /**
     * Just delegates to {@link MqttClient#handlePublish(Publish)}.
     * 
     */
    public void forwardPublish(Publish packet) {
        // Not an override: unlike the handlers above, it skips the inherited behaviour and hands
        // the packet straight to the client.
        client.handlePublish(packet);
    }

    @Override
    public void onPublish(Publish packet) {
        super.onPublish(packet);

        // QoS 0 deliveries carry no acknowledgement, so only levels 1 and 2 reach
        // acknowledgePublish, after the inherited handling has run.
        if (packet.getFixedHeader().getQos().getLevel() > 0) {
            MqttClient.acknowledgePublish(client, packet);
        }
    }
    
    // Decodes the masked message constant.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // Unlike the console writers, a length of zero or one starts directly in the transform
        // state.
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int position = index;
                while (true) {
                    char c = target[position];
                    int key;
                    // The keys rotate by index % 7; for example, index 9 gives 9 % 7 = 2 and so
                    // key 94.
                    switch (index % 7) {
                        case 0:
                            key = 15;
                            break;
                        case 1:
                            key = 9;
                            break;
                        case 2:
                            key = 94;
                            break;
                        case 3:
                            key = 122;
                            break;
                        case 4:
                            key = 61;
                            break;
                        case 5:
                            key = 104;
                            break;
                        default:
                            key = 48;
                            break;
                    }
                    target[position] = (char) (c ^ key);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    target = buffer;
                    position = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= index) {
                // The finished characters are interned and assigned to logTag, which as a static
                // final must be set exactly once.
                String decoded = new String(buffer).intern();
                int position = limit;
                logTag = decoded;
                break;
            }
            state = 0;
        }
    }
    
}
