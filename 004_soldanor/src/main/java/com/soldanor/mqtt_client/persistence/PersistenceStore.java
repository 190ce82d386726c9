package com.soldanor.mqtt_client.persistence;

import java.net.URI;
import java.util.List;

/**
 * 
 * Interface to store messages in a key-value store
 */
public interface PersistenceStore {

    /**
     * Save the URI
     * 
     * @param key The key
     * @param uri The URI to save
     * @throws MqttPersistenceException if something abnormal happens doing I/O
     */
    void saveUri(String key, URI uri) throws MqttPersistenceException;

    /**
     * Save the persisted publish
     * 
     * @param key	The key
     * @param persistedPublish	The persisted publish
     * @throws MqttPersistenceException if something abnormal happens doing I/O
     */
    void save(String key, PersistedPublish persistedPublish) throws MqttPersistenceException;

    /**
     * Load all persisted publishes
     * 
     * @return a list containing the loaded data
     * @throws MqttPersistenceException if something abnormal happens doing I/O
     */
    List<PersistedPublish> loadAll() throws MqttPersistenceException;

    /**
     * Load the persisted publish corresponding to the key
     * 
     * @param key the key
     * @return the persisted publish
     * @throws MqttPersistenceException if something abnormal happens doing I/O
     */
    PersistedPublish load(String key) throws MqttPersistenceException;

    /**
     * Check if a persisted publish exists in the store
     * 
     * @param key the key
     * @return true if the persisted publish exists
     * @throws MqttPersistenceException if something abnormal happens doing I/O
     */
    boolean contains(String key) throws MqttPersistenceException;

    /**
     * Clear store
     * 
     * @throws MqttPersistenceException if something abnormal happens doing I/O
     */
    void clear() throws MqttPersistenceException;

    /**
     * Close the store
     */
    void close();

}
