package com.soldanor.mqtt_client.transport.errors;

import com.soldanor.mqtt_client.transport.SslEngineFactory;

import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Resource provider used by the transport layer.
 * An implementation of this interface provides the channel group, scheduler,
 * executor and SSL engine factory used for the connection channels.
 */
public interface ChannelResources {
	public AsynchronousChannelGroup getGroup();
	public ScheduledExecutorService getScheduler();
	public ExecutorService getExecutor();
	public SslEngineFactory getSslFactory();
}
