package com.soldanor.mqtt_extender.math;

/**
 * Takes a sample of the sent and received rates of a collector.
 */
final class SampleTask implements Runnable {

  private final StatsCollector owner;

  SampleTask(StatsCollector owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    StatsCollector.sentMeterOf(owner).sample();
    StatsCollector.receivedMeterOf(owner).sample();
  }
}
