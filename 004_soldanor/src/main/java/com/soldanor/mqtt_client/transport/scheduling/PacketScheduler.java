package com.soldanor.mqtt_client.transport.scheduling;

import com.soldanor.mqtt_client.packet.ControlPacket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Transport layer class designed to manage the writing of packets of type
 * {@link ControlPacket} to the outbound socket channel of an MQTT client.
 */
public interface PacketScheduler {
	void scheduleTask(ScheduledExecutorService scheduledService, long keepAlive, TimeUnit milliseconds, TaskRunner runner);
	/**
	 * Submits a task for writing a packet.
	 *
	 * @param packet The {@link ControlPacket} to submit.
	 * @param runner The {@link TaskRunner} for the task.
	 */
	public void sendPacket(ControlPacket packet, TaskRunner runner);
	/**
	 * Shuts down the scheduler.
	 */
	public void close();
}
