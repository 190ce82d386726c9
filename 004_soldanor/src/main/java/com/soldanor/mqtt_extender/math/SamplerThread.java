/*
 * Drains the collector's queued latency samples on a daemon thread, adding each to the histogram,
 * running sum, sample count and lower and upper bounds while holding the collector's lock; when
 * the queue is empty it sleeps 10 ms, and shutdown ends the loop.
 */
package com.soldanor.mqtt_extender.math;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Moves the latencies queued in a collector into its histogram, its sum, its count and its
 * bounds, until shut down.
 */
final class SamplerThread extends Thread {

  private final StatsCollector owner;
  private volatile boolean running = true;

  SamplerThread(StatsCollector owner) {
    this.owner = owner;
    setDaemon(true);
  }

  @Override
  public void run() {
    ConcurrentLinkedQueue<Integer> queue = StatsCollector.queuedValuesOf(owner);
    while (running) {
      Integer sample = queue.poll();
      if (sample == null) {
        try {
          // An interrupt during this pause, such as the one shutdown sends, ends the thread at
          // once.
          Thread.sleep(10);
        } catch (InterruptedException e) {
          return;
        }
        continue;
      }
      synchronized (owner) {
        long[] histogram = StatsCollector.histogramOf(owner);
        // Clamps the sample into the histogram's range: with 1000 buckets, 1500 lands in bucket
        // 999 and -3 in bucket 0, and the sum and bounds use the clamped value.
        int value = Math.max(0, Math.min(sample, histogram.length - 1));
        histogram[value]++;
        StatsCollector.setTotalLatency(owner, StatsCollector.totalLatencyOf(owner) + value);
        StatsCollector.nextSampleCount(owner);
        if (value > StatsCollector.maxLatencyOf(owner)) {
          StatsCollector.setMaxLatency(owner, value);
        }
        if (value < StatsCollector.minLatencyOf(owner)) {
          StatsCollector.setMinLatency(owner, value);
        }
      }
    }
  }

  void shutdown() {
    running = false;
    interrupt();
  }
}
