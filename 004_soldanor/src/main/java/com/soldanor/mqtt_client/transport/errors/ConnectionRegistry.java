package com.soldanor.mqtt_client.transport.errors;

import java.net.URI;
import java.util.List;

/**
 * Registry of connection information by client ID.
 */
public interface ConnectionRegistry {
	void addUri(String clientId, URI uri) throws ProtocolException2;
	void addConnection(String clientId, ConnectionInfo connection) throws ProtocolException2;
	ConnectionInfo getConnection(String clientId) throws ProtocolException2;
	boolean contains(String clientId) throws ProtocolException2;
	List<ConnectionInfo> getAll() throws ProtocolException2;
	void reset() throws ProtocolException2;
	void close();
}
