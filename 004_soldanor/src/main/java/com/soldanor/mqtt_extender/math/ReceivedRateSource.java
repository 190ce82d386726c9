package com.soldanor.mqtt_extender.math;

import java.util.function.LongSupplier;

/**
 * The count of received events of a collector, for its received rate.
 */
final class ReceivedRateSource implements LongSupplier {

  private final StatsCollector owner;

  ReceivedRateSource(StatsCollector owner) {
    this.owner = owner;
  }

  @Override
  public long getAsLong() {
    return StatsCollector.ackCountOf(owner).get();
  }
}
