/*
 * Runnable that counts down the shared latch and then looks up its key, so a waiter on the latch
 * is released once every task has started, not finished.
 */
package com.soldanor.mqtt_extender.cache;

import java.util.concurrent.CountDownLatch;

public final class BenchmarkTask implements Runnable {

  final CountDownLatch latch;
  final LoadCache<String, String, String, String> cache;
  final String key;
  
  BenchmarkTask(CountDownLatch latch, LoadCache<String, String, String, String> cache, String key) {
    this.latch = latch;
    this.cache = cache;
    this.key = key;
  }

  @Override
  public void run() {
    latch.countDown();
    cache.getOrLoad(key);
  }
}
