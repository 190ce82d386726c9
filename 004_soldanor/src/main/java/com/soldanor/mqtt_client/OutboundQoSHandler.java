/*
 * Tracks MQTT acknowledgement flows by packet id in both directions. Outgoing packets enter
 * pendingPackets through track and leave when their SUBACK, UNSUBACK, PUBACK or PUBCOMP arrives,
 * the removed packet feeding the listener. Incoming exactly-once publishes wait in
 * outboundPublishes until PUBREL and only then reach the listener. Publish states are mirrored in
 * the TransportSession made by connect, so connect must run before track, the publish handlers and
 * getPendingPackets; reset clears the session, so connect must run again afterwards.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.dispatch.PacketHandler;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.persistence.PersistedPublish;
import com.soldanor.mqtt_client.persistence.PersistenceSource;
import com.soldanor.mqtt_client.persistence.PublishState;
import com.soldanor.mqtt_client.packet.ControlPacketType;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscribe;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.packet.Unsubscribe;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OutboundQoSHandler implements PacketHandler {

    private volatile TransportSession session;
    protected final Map<Integer, Publish> outboundPublishes = new ConcurrentHashMap<>();
    /**
     * Keyed by packet id; reusing an id replaces the earlier entry.
     */
    protected final Map<Integer, PacketWithId> pendingPackets = new ConcurrentHashMap<>();

    @Override
    public void close() throws MqttPersistenceException {
        // A no-op before connect or after reset.
        if (session != null) {
            session.close();
        }

    }

    @Override
    public void reset() {
        pendingPackets.clear();
        outboundPublishes.clear();
        if (session != null) {
            session.reset();
            session = null;
        }
    }

    @Override
    public void handleSubAck(SubAck suback, ClientListener listener) {
        // An unknown or already removed id calls nothing, so a repeated SUBACK is ignored; the
        // cast expects the id to belong to a Subscribe.
        PacketWithId subscribe = removePacket(suback.getPacketId());
        if (subscribe != null) {
            listener.onSubAck(suback, ((Subscribe) subscribe).getSubscriptions());
        }
    }

    @Override
    public void handleUnsubAck(UnsubAck unsuback, ClientListener listener) {
        PacketWithId unsubscribe = removePacket(unsuback.getPacketId());
        if (unsubscribe != null) {
            listener.onUnsubAck(unsuback, ((Unsubscribe) unsubscribe).getTopicFilters());
        }
    }

    @Override
    public void handlePublish(Publish publish, StatusListener statusListener,
        ClientListener listener) throws MqttPersistenceException {
        QoS qos = publish.getHeader().getQos();

        switch (qos) {
        case AT_MOST_ONCE:
            listener.onMessage(publish);
            break;
        case AT_LEAST_ONCE:
            // The PubAck goes to the status listener before delivery; for EXACTLY_ONCE delivery
            // waits for handlePubRel.
            statusListener.onPacketReceived(new PubAck(publish.getPacketId()));
            listener.onMessage(publish);
            break;
        case EXACTLY_ONCE:
            storeReceived(publish);
            statusListener.onPacketReceived(new PubRec(publish.getPacketId()));
            break;
        }
    }

    @Override
    public void handlePubAck(PubAck puback, ClientListener listener) throws MqttPersistenceException  {
        PacketWithId packet = removePacket(puback.getPacketId());

        if (packet != null) {
            listener.onPublishSent((Publish)packet);
            session.updateState(puback.getPacketId(), PublishState.Sent);
        }
    }
    
    @Override
    public void handlePubRec(PubRec pubrec, StatusListener statusListener) throws MqttPersistenceException {
        // Peeks rather than removes because the id stays pending until PUBCOMP; a PUBREC for an
        // unknown id gets no PUBREL.
        PacketWithId packet = peekPacket(pubrec.getPacketId());

        if (packet != null) {
            session.setState((Publish) packet, PublishState.SentWithPubRec);
            session.updateState(packet.getPacketId(), PublishState.Sent);
            statusListener.onPacketReceived(new PubRel(pubrec.getPacketId()));
        }
    }

    @Override
    public void handlePubComp(PubComp pubcomp, ClientListener listener) throws MqttPersistenceException {
        PacketWithId packet = removePacket(pubcomp.getPacketId());

        if (packet != null) {
            listener.onPublishSent((Publish)packet);
            session.updateState(packet.getPacketId(), PublishState.SentWithPubRec);
        }
    }

    @Override
    public void handlePubRel(PubRel pubrel, StatusListener statusListener, ClientListener listener) throws MqttPersistenceException {
        int packetId = pubrel.getPacketId();
        Publish publish = outboundPublishes.remove(packetId);
        
        if (publish != null) {
            session.updateState(publish.getPacketId(), PublishState.Received);
            listener.onMessage(publish);
        }
        // Answered even when no publish is stored: two PUBRELs for id 7 deliver the message once
        // but send PubComp(7) twice.
        statusListener.onPacketReceived(new PubComp(packetId));
    }

    @Override
    public void connect(PersistenceSource source, String clientId, URI serverUri) throws MqttPersistenceException  {
        session = new TransportSession(source.getPersistence(), clientId, serverUri);
    }

    @Override
    public void track(PacketWithId packet) throws MqttPersistenceException  {
        // The map is updated before persistence, so a failing setState still leaves the packet
        // tracked.
        pendingPackets.put(packet.getPacketId(), packet);
        if (ControlPacketType.PUBLISH.equals(packet.getType())) {
            session.setState((Publish)packet, PublishState.Sent);
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public List<PacketWithId> getPendingPackets(StatusListener statusListener) throws MqttPersistenceException  {
        // Rebuilds both maps from persisted state. A Sent publish with id 3 is resent itself;
        // SentWithPubRec id 4 resends PubRel(4) and stays pending; Received id 5 waits for PUBREL
        // and sends nothing. Other states are skipped.
        List<PacketWithId> toRepublish = new ArrayList<>();

        for (PersistedPublish persistedPublish : session.getPublishes()) {
            Publish publish = persistedPublish.getPublish();
            Integer packetId = publish.getPacketId();
            switch (persistedPublish.getState()) {
            case Sent:
                pendingPackets.put(packetId, publish);
                toRepublish.add(publish);
                break;
            case SentWithPubRec:
                pendingPackets.put(packetId, publish);
                PubRel pubRel = new PubRel(packetId);
                toRepublish.add(pubRel);
                break;
            case Received:
                outboundPublishes.put(packetId, publish);
                break;
            }
        }
        return toRepublish;
    }

    protected PacketWithId removePacket(Integer packetId) {
        return pendingPackets.remove(packetId);
    }

    protected final PacketWithId peekPacket(Integer packetId) {
        return pendingPackets.get(packetId);
    }

    protected void storeReceived(Publish publish) throws MqttPersistenceException {
        // Stored before persisting, so a failing setState leaves the publish held for PUBREL
        // anyway.
        outboundPublishes.put(publish.getPacketId(), publish);
        session.setState(publish, PublishState.Received);
    }
}
