package com.soldanor.mqtt_extender.cache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link StringLoader} that counts its loads, for the benchmark.
 */
class RecordingLoader extends StringLoader {

  final AtomicInteger loads = new AtomicInteger();

  @Override
  public String load(String key, String context) {
    loads.incrementAndGet();
    return super.load(key, context);
  }

  void report() {
    System.out.println(loads.get());
  }
}
