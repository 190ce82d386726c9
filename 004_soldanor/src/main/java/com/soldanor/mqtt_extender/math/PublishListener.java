package com.soldanor.mqtt_extender.math;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the daemon thread of a collector's scheduler, named after the collector.
 */
final class PublishListener implements ThreadFactory {

  private final StatsCollector owner;
  private final String prefix;

  PublishListener(StatsCollector owner, String prefix) {
    this.owner = owner;
    this.prefix = prefix;
  }

  @Override
  public Thread newThread(Runnable task) {
    Thread thread = new Thread(task, String.valueOf(prefix));
    thread.setDaemon(true);
    return thread;
  }
}
