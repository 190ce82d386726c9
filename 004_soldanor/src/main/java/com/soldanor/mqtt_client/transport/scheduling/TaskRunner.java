package com.soldanor.mqtt_client.transport.scheduling;

import com.soldanor.mqtt_client.client.ConnectionStatus;

/**
 * Task runner interface for operations performed by the transport layer.
 */
public interface TaskRunner {
	/**
	 * Stops the runner.
	 */
	public void stop();
	/**
	 * Instructs the runner to act upon an event.
	 *
	 * @param ev A {@link ConnectionStatus} object for the runner to act upon.
	 */
	public void schedule(ConnectionStatus ev);
}
