package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.Client;
import com.soldanor.mqtt_client.client.Connector;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.persistence.NamedThreadFactory;
import com.soldanor.mqtt_client.threading.ExecutionContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The threads clients run on: a channel group for the sockets, a scheduler, an executor for events,
 * and a connector running each client's tasks one after the other. All threads are daemons.
 */
public class Registry implements ExecutionContext {

    private final AsynchronousChannelGroup channelGroup;
    private final ScheduledExecutorService scheduler;
    private final ExecutorService executor;
    private volatile Connector connector;

    public Registry() {
        this(2, 1, 2);
    }

    /**
     * @param ioThreads        threads of the channel group
     * @param schedulerThreads threads of the scheduler
     * @param executorThreads  threads of the executor
     */
    public Registry(int ioThreads, int schedulerThreads, int executorThreads) {
        try {
            channelGroup = AsynchronousChannelGroup.withFixedThreadPool(ioThreads, new NamedThreadFactory("", true));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        scheduler = Executors.newScheduledThreadPool(schedulerThreads, new NamedThreadFactory("", true));
        executor = Executors.newFixedThreadPool(executorThreads, new NamedThreadFactory("", true));
    }

    public static ExecutionContext defaultExecutionContext() {
        return SharedRegistry.registry;
    }

    /**
     * @return a connector running the tasks in order, on one thread
     */
    protected Connector createConnector() {
        final ExecutorService serial = Executors.newSingleThreadExecutor(new NamedThreadFactory("", true));
        return new Connector() {
            @Override
            public void connect(StatusListener statusListener, final Client task) {
                serial.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.close();
                    }
                });
            }
        };
    }

    @Override
    public AsynchronousChannelGroup getChannelGroup() {
        return channelGroup;
    }

    @Override
    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public Connector getConfig() {
        if (connector == null) {
            synchronized (this) {
                if (connector == null) {
                    connector = createConnector();
                }
            }
        }
        return connector;
    }
}
