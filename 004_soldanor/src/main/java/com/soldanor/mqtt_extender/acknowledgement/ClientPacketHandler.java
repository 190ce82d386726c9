/*
 * Reacts to packets arriving on one broker connection. Each callback first runs the inherited
 * PacketHandler behavior, then updates the owning BrokerConnection's shared state and forwards the
 * packet to its optional packet listener. An accepted CONNACK marks the connection id as connected
 * in the registry, and a closed connection removes the id from the tracker. A SUBACK is routed to
 * the MessageListener that the owner's topic tree holds for the first subscription's filter. An
 * incoming PUBLISH with QoS above zero is acknowledged through the owner.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import com.soldanor.mqtt_client.connection.ConnectionClosed;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_extender.cache.PacketHandler;

public class ClientPacketHandler extends PacketHandler {
    /**
     * Log pattern used when a SUBACK arrives for a filter that has no listener. It is built once
     * at class load by XOR-ing each character with one of seven keys, chosen by the character's
     * index modulo 7.
     */
    private static final String unknownSubscriptionMessage;

    static {
        // XOR-decode the warning pattern
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 57;
                    break;
                case 5:
                    key = 16;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        unknownSubscriptionMessage = new String(chars).intern();
    }
    
    final BrokerConnection owner;

    protected ClientPacketHandler(BrokerConnection owner) {
        super(owner);
        this.owner = owner;
    }
    
    @Override
    public void onConnAck(ConnAck packet) {
        // The superclass handling runs first, so the registry and the listener see the packet only
        // after the base handling has finished.
        super.onConnAck(packet);
        // Any return code other than ACCEPTED leaves the registry untouched, but the listener
        // below is still notified.
        if (packet.getReturnCode().equals(ReturnCode.ACCEPTED)) {
            BrokerConnection.getConnectionRegistry(this.owner).setConnected(this.owner.getConnectionId(), true);
        }
        if (BrokerConnection.getPacketListener(this.owner) != null)
            BrokerConnection.getPacketListener(this.owner).onConnAck(packet);
    }
    
    @Override
    public void onConnectionClosed(ConnectionClosed conn) {
        super.onConnectionClosed(conn);
        BrokerConnection.getConnectionTracker(this.owner).remove(this.owner.getConnectionId());
        if (BrokerConnection.getPacketListener(this.owner) != null)
            BrokerConnection.getPacketListener(this.owner).onConnectionClosed(conn);
    }
    
    @Override
    public void onSubAck(SubAck packet, Subscription... subs) {
        super.onSubAck(packet, subs);

        // Only the first subscription's filter routes the acknowledgement, so subs must hold at
        // least one entry or this line throws ArrayIndexOutOfBoundsException.
        final String topic = subs[0].getTopicFilter();
        
        Object[] log = { topic, this.owner };
        MessageListener listener = this.owner.topicTree.find(topic);
        if (listener == null) {
            // The log arguments are the filter and the owning connection; with no listener, the
            // SUBACK is dropped after logging.
            BrokerConnection.getLogger().warn(unknownSubscriptionMessage, log);
            return;
        }

        listener.onSubAck(packet);
    }

    public void publish(Publish packet) {
        this.owner.publish(packet);
    }
    
    @Override
    public void onPublish(Publish packet) {
        super.onPublish(packet);
        // QoS 0 needs no acknowledgement, so only values 1 and 2 go through the owner.
        if (packet.getFixedHeader().getQos().getValue() > 0) {
            BrokerConnection.acknowledge(this.owner, packet);
        }
    }
}
