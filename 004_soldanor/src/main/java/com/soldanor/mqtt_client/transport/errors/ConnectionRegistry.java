/*
 * Declares a store of connection data keyed by client ID, holding URIs and PersistedPublish
 * entries; every lookup and change can throw ProtocolException2, while close declares no checked
 * exception.
 */
package com.soldanor.mqtt_client.transport.errors;

import com.soldanor.mqtt_client.persistence.PersistedPublish;

import java.net.URI;
import java.util.List;

/**
 * Registry of connection information by client ID.
 */
public interface ConnectionRegistry {
	void addUri(String clientId, URI uri) throws ProtocolException2;
	void addConnection(String clientId, PersistedPublish connection) throws ProtocolException2;
	PersistedPublish getConnection(String clientId) throws ProtocolException2;
	boolean contains(String clientId) throws ProtocolException2;
	List<PersistedPublish> getAll() throws ProtocolException2;
	void reset() throws ProtocolException2;
	void close();
}
