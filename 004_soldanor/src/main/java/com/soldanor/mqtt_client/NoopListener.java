/*
 * Acts as both persistence source and store by returning itself from getPersistence. Writes are
 * ignored, so no saved publish or URI can ever be read back.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.persistence.PersistedPublish;
import com.soldanor.mqtt_client.persistence.PersistenceSource;
import com.soldanor.mqtt_client.persistence.PersistenceStore;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A persistence that keeps nothing: in-flight messages do not outlive the connection.
 */
public class NoopListener implements PersistenceSource, PersistenceStore {

    @Override
    public PersistenceStore getPersistence() {
        return this;
    }

    @Override
    public void saveUri(String key, URI uri) {
    }

    @Override
    public void save(String key, PersistedPublish persistedPublish) {
    }

    @Override
    public List<PersistedPublish> loadAll() {
        // Returns an immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public PersistedPublish load(String key) {
        // Null for every key, matching contains, which always returns false.
        return null;
    }

    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }
}
