package com.soldanor.mqtt_client.transport.pool;

import com.soldanor.mqtt_client.packet.ControlPacket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Scheduling of write (send) operations for {@link ControlPacket}s.
 */
public interface PacketTimer {

	/**
	 * Adds a task, represented by a {@link ControlPacket} to be sent.
	 * 
	 * @param packet The {@link ControlPacket} representing the task to be executed.
	 * @param packetHandler The {@link PacketHandler} for the task.
	 */
	public void sendPacket(ControlPacket packet, PacketHandler packetHandler);
	
	
	/**
	 * Adds a task which is scheduled through the {@link ScheduledExecutorService}.
	 * 
	 * @param executorService The {@link ScheduledExecutorService} prepared to receive the task.
	 * @param keepAlive The keepAlive parameter of the connection.
	 * @param unit The time unit of the keepAlive value.
	 * @param handler The {@link PacketHandler} for the task.
	 */
	public void scheduleTask(ScheduledExecutorService executorService, long keepAlive, TimeUnit unit, PacketHandler handler);

	
	/**
	 * Shuts down the timer.
	 */
	public void close();
}
