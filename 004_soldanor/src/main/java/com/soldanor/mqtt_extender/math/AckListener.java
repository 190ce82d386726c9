package com.soldanor.mqtt_extender.math;

import java.util.function.LongSupplier;

/**
 * The count of sent events of a collector, for its sent rate.
 */
final class AckListener implements LongSupplier {

  private final StatsCollector owner;

  AckListener(StatsCollector owner) {
    this.owner = owner;
  }

  @Override
  public long getAsLong() {
    return StatsCollector.eventCountOf(owner).get();
  }
}
