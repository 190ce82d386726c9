/*
 * Fans client events out to two optional targets. Listener callbacks go to the primary
 * ClientListener, and outgoing-packet notifications go to the secondary PacketSender. Every
 * forward checks its target for null, so a missing target silently drops that event. onPacketSent
 * is the entry point for written packets: it routes by packet type to onPublish, onConnect,
 * onDisconnect or onUnsubscribe, and onPublish also tells the primary when a QoS 0 publish has
 * gone out.
 */
package com.soldanor.mqtt_client.internal;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ControlPacket;
import com.soldanor.mqtt_client.packet.ControlPacketType;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;

public final class ListenerMultiplexer implements ClientListener, PacketSender {

    /**
     * Receives every ClientListener callback; it may be null, in which case those callbacks have
     * no effect.
     */
    private ClientListener primary;
    /**
     * Receives publish, connect, disconnect and unsubscribe notifications; it may be null.
     */
    private PacketSender secondary;

    public ClientListener getPrimary() {
        return primary;
    }

    public void setPrimary(ClientListener primary) {
        this.primary = primary;
    }

    public void setSecondary(PacketSender secondary) {
        this.secondary = secondary;
    }

    @Override
    public void close() {
        if (primary != null) {
            primary.close();
        }
    }

    @Override
    public void onReady() {
        if (primary != null) {
            primary.onReady();
        }
    }

    @Override
    public void onConnAck(final ConnAck connAck) {
        if (primary != null) {
            primary.onConnAck(connAck);
        }
    }

    @Override
    public void onSubAck(final SubAck subAck, Subscription... request) {
        if (primary != null) {
            primary.onSubAck(subAck, request);
        }
    }

    @Override
    public void onUnsubAck(final UnsubAck unsubAck, String... request) {
        if (primary != null) {
            primary.onUnsubAck(unsubAck, request);
        }
    }

    @Override
    public void onMessage(Publish publish) {
        if (primary != null) {
            primary.onMessage(publish);
        }
    }

    @Override
    public void onClosed(final ConnectionStatus connectionStatus) {
        if (primary != null) {
            primary.onClosed(connectionStatus);
        }
    }

    @Override
    public void onError(final ConnectionStatus connectionStatus) {
        if (primary != null) {
            primary.onError(connectionStatus);
        }
    }

    @Override
    public void onPublishSent(Publish publish) {
        if (primary != null) {
            primary.onPublishSent(publish);
        }
    }
    
    @Override
    public void onPublish(final ControlPacket controlPacket) {
        // controlPacket must be non-null, since its type is read before any check; only a PUBLISH
        // is cast, so other packet types reach the secondary unchanged.
        if (controlPacket.getType().equals(ControlPacketType.PUBLISH)) {
            Publish publish = (Publish) controlPacket;
            // A QoS 0 publish gets no acknowledgement under MQTT, so it counts as delivered once
            // written and the primary hears onPublishSent right away; QoS 1 and 2 publishes are
            // not reported here.
            if (publish.getHeader().getQos().equals(QoS.AT_MOST_ONCE) && primary != null) {
                primary.onPublishSent(publish);
            }
        }

        // The secondary is told about every packet passed in, whatever its type or QoS.
        if (secondary != null) {
            secondary.onPublish(controlPacket);
        }
    }

    /**
     * Tells the observer of outgoing packets about a packet written.
     */
    public void onPacketSent(final ControlPacket controlPacket) {
        // Only four packet types are routed; for example, a SUBSCRIBE or PINGREQ falls to the
        // default branch and reaches neither target.
        switch (controlPacket.getType()) {
        case PUBLISH:
            onPublish(controlPacket);
            break;
        case CONNECT:
            onConnect(controlPacket);
            break;
        case DISCONNECT:
            onDisconnect(controlPacket);
            break;
        case UNSUBSCRIBE:
            onUnsubscribe(controlPacket);
            break;
        default:
            break;
        }
    }

    @Override
    public void onConnect(final ControlPacket controlPacket) {
        if (secondary != null) {
            secondary.onConnect(controlPacket);
        }
    }

    @Override
    public void onDisconnect(final ControlPacket controlPacket) {
        if (secondary != null) {
            secondary.onDisconnect(controlPacket);
        }
    }

    @Override
    public void onUnsubscribe(final ControlPacket controlPacket) {
        if (secondary != null) {
            secondary.onUnsubscribe(controlPacket);
        }
    }

}
