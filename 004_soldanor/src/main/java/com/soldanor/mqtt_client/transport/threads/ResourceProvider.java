package com.soldanor.mqtt_client.transport.threads;

import com.soldanor.mqtt_client.transport.ConnectionBinder;

import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Resource provider used by the transport layer.
 * An implementation of this interface provides resources which can be configured
 * by the user.
 */
public interface ResourceProvider {
	/**
	 * Returns the {@link AsynchronousChannelGroup} instance owned by the provider.
	 *
	 * @return The {@link AsynchronousChannelGroup} of the provider.
	 */
	public AsynchronousChannelGroup getChannelGroup();
	/**
	 * Returns the {@link ScheduledExecutorService} used by the
	 * transport layer to execute periodic operations.
	 *
	 * @return The {@link ScheduledExecutorService} of the provider.
	 */
	public ScheduledExecutorService getScheduler();
	/**
	 * Returns the {@link ExecutorService} used by the transport layer.
	 *
	 * @return The {@link ExecutorService} of the provider.
	 */
	public ExecutorService getExecutor();

	/**
	 * Returns the {@link ConnectionBinder} owned by the provider.
	 *
	 * @return The {@link ConnectionBinder} of the provider.
	 */
	public ConnectionBinder getBinder();
}
