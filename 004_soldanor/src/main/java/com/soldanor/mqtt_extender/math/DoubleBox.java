package com.soldanor.mqtt_extender.math;

import java.util.function.LongSupplier;

/**
 * A rate meter: at each sample it takes the events counted by its source since the previous
 * sample, per second, and keeps the mean, standard deviation and highest of these rates since the last reset.
 */
final class DoubleBox {

  private final LongSupplier source;
  private long lastCount;
  private long lastTime;
  private long n;
  private double mean;
  private double m2;
  private double max;

  DoubleBox(LongSupplier source) {
    this.source = source;
    this.lastCount = source.getAsLong();
    this.lastTime = System.nanoTime();
  }

  static Double valueOf(double value) {
    return Double.valueOf(value);
  }

  synchronized void sample() {
    long count = source.getAsLong();
    long now = System.nanoTime();
    if (now <= lastTime) {
      return;
    }
    double rate = (count - lastCount) * 1e9 / (now - lastTime);
    lastCount = count;
    lastTime = now;
    n++;
    double delta = rate - mean;
    mean += delta / n;
    m2 += delta * (rate - mean);
    max = Math.max(max, rate);
  }

  synchronized void reset() {
    n = 0;
    mean = 0;
    m2 = 0;
    max = 0;
  }

  DoubleBox getStats() {
    return this;
  }

  synchronized double getMean() {
    return mean;
  }

  synchronized double getDeviation() {
    return n > 1 ? Math.sqrt(m2 / (n - 1)) : 0;
  }

  synchronized double getMax() {
    return max;
  }
}
