package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.persistence.PersistedPublish;
import com.soldanor.mqtt_client.persistence.PersistenceStore;
import com.soldanor.mqtt_client.persistence.PublishState;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored state of a session: one record per in-flight QoS 1/2 publish and state, kept in a
 * {@link PersistenceStore} under the key {@code <packet id>.<state>}, in the order they were made.
 */
class TransportSession {

    private final PersistenceStore store;
    private final String clientId;
    private final URI serverUri;
    private final Map<String, PersistedPublish> records = new LinkedHashMap<>();
    private int sequence;

    TransportSession(PersistenceStore store, String clientId, URI serverUri) throws MqttPersistenceException {
        this.store = store;
        this.clientId = clientId;
        this.serverUri = serverUri;
        List<PersistedPublish> stored = new ArrayList<>(store.loadAll());
        Collections.sort(stored);
        for (PersistedPublish record : stored) {
            records.put(key(record.getPublish().getPacketId(), record.getState()), record);
            sequence = Math.max(sequence, record.getSequence() + 1);
        }
        store.saveUri(clientId, serverUri);
    }

    private static String key(Integer packetId, PublishState state) {
        return packetId + "." + state;
    }

    /** Records the publish in the given state. */
    synchronized void setState(Publish publish, PublishState state) throws MqttPersistenceException {
        String key = key(publish.getPacketId(), state);
        PersistedPublish record = new PersistedPublish(sequence++, publish, state);
        records.put(key, record);
        store.save(key, record);
    }

    /** Deletes the record of the given publish and state: that step of its flow is over. */
    synchronized void updateState(Integer packetId, PublishState state) throws MqttPersistenceException {
        if (records.remove(key(packetId, state)) != null) {
            store.clear();
            store.saveUri(clientId, serverUri);
            for (Map.Entry<String, PersistedPublish> entry : records.entrySet()) {
                store.save(entry.getKey(), entry.getValue());
            }
        }
    }

    /** @return the records, oldest first */
    synchronized Iterable<PersistedPublish> getPublishes() {
        return new ArrayList<>(records.values());
    }

    /** Discards the stored session (clean session). */
    synchronized void close() throws MqttPersistenceException {
        records.clear();
        store.clear();
        store.saveUri(clientId, serverUri);
    }

    /** Releases the store; what it holds stays for the next connection. */
    void reset() {
        store.close();
    }
}
