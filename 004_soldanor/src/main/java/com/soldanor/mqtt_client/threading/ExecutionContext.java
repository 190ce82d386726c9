package com.soldanor.mqtt_client.threading;

import com.soldanor.mqtt_client.client.Connector;

import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public interface ExecutionContext {

    /**
     * Returns the {@code AsynchronousChannelGroup} to be used by the client.
     * 
     * @return the channel group
     */
    AsynchronousChannelGroup getChannelGroup();

    /**
     * Returns the scheduler.
     * 
     * @return the scheduler
     */
    ScheduledExecutorService getScheduler();

    /**
     * Returns an executor for dispatching events.
     * 
     * @return the event dispatcher
     */
    ExecutorService getExecutor();

    /**
     * Returns the connector.
     * 
     * @return the connector
     */
    Connector getConfig();
}
