package com.soldanor.mqtt_client.transport.scheduling;

/**
 * Holds a {@link ConnectionHandler}.
 */
public interface ConnectionStore {
	/**
	 * The {@link ConnectionHandler} instance held by the store.
	 * 
	 * @return The {@link ConnectionHandler} instance.
	 */
	public ConnectionHandler getHandler();
	/**
	 * Sets the {@link ConnectionHandler} instance.
	 *
	 * @param handler The {@link ConnectionHandler} instance.
	 */
	public void setHandler(ConnectionHandler handler);
}
