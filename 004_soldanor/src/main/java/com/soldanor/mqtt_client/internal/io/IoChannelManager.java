/*
 * Builds the connect pipeline in stages, each chained onto the previous one. openConnection starts
 * URI resolution on the executor, the ChannelSource picks an async or blocking connect,
 * startChannel adds the caller's channel action, startReading adds the error handler, and
 * scheduleTimeout sets a timeout on that final task. Each stage returns a small object that calls
 * back into this manager, and the step fields carry state between stages. The calls must therefore
 * follow this order, or a later stage chains onto a step that is still null.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.AsyncRunner;
import com.soldanor.mqtt_client.internal.async.Callback;
import com.soldanor.mqtt_client.internal.async.ErrorHandler;
import com.soldanor.mqtt_client.internal.async.PipelineStep;
import com.soldanor.mqtt_client.internal.async.TimeoutControl;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class IoChannelManager {
  /**
   * Shared with the connectors, which open each socket channel in this group.
   */
  final AsynchronousChannelGroup channelGroup;
  private volatile PipelineStep<InetSocketAddress> addressResolver;
  private volatile PipelineStep<AsynchronousSocketChannel> channelConnector;
  private PipelineStep<Void> channelReady;
  /**
   * Only set by startReading, so scheduleTimeout must not be called before it.
   */
  private TimeoutControl pendingTask;
  // used to run the address resolution
  private ExecutorService executor;
  // used to schedule the pending task with a timeout
  private ScheduledExecutorService scheduler;

  public IoChannelManager(ExecutorService executor, ScheduledExecutorService scheduler,
      AsynchronousChannelGroup channelGroup) {
    this.channelGroup = channelGroup;
    this.executor = executor;
    this.scheduler = scheduler;
  }

  public ChannelSource openConnection(URI uri) {
    this.addressResolver = AsyncRunner.applyAsync(executor, uri, new UriAddressResolver(this));
    return new ChannelSourceImpl(this);
  }

  SocketChannelStarter asyncChannelSource() {
    channelConnector = addressResolver.then(new AsyncConnector(this));
    return new ReaderSource(this);
  }

  SocketChannelStarter syncChannelSource() {
    channelConnector = addressResolver.then(new SyncConnector(this));
    return new ReaderSource(this);
  }

  ReadStarter startChannel(Callback<AsynchronousSocketChannel> action) {
    channelReady = channelConnector.then(action);
    return new ReadOpFactory(this);
  }

  Scheduler startReading(ErrorHandler errorHandler) {
    this.pendingTask = channelReady.then(errorHandler);
    return new SchedulerAdapter(this);
  }

  void scheduleTimeout(long timeout, TimeUnit unit) {
    pendingTask.setTimeoutOn(scheduler, timeout, unit);
  }

}
