package com.soldanor.mqtt_extender.math;

/**
 * Reports the latencies sampled so far and starts a new measurement.
 */
final class PollTask implements Runnable {

  private final StatsCollector owner;

  PollTask(StatsCollector owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.report(true);
  }
}
