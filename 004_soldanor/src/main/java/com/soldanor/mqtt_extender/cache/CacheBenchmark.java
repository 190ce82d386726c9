/*
 * Times concurrent lookups of one key. benchmark builds a cache over a recording loader and
 * submits tasks to a fixed pool of the given size. It then waits on a latch sized to the
 * repetitions, reports the loader, shuts the pool down and prints the elapsed milliseconds through
 * the decoded format.
 */
package com.soldanor.mqtt_extender.cache;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CacheBenchmark {

  private static final String format;

  static {
    // Decodes the obfuscated output format.
    char[] chars = "".toCharArray();
    int i = 0;
    // XORs each character with a mask chosen by its position modulo 7, so the eighth character
    // reuses the first mask.
    while (i < chars.length) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 28;
          break;
        case 1:
          mask = 84;
          break;
        case 2:
          mask = 96;
          break;
        case 3:
          mask = 61;
          break;
        case 4:
          mask = 71;
          break;
        case 5:
          mask = 13;
          break;
        default:
          mask = 103;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
      i++;
    }
    format = new String(chars).intern();
  }

  CacheBenchmark() {}
  
  static RecordingLoader benchmark(String key, int repetitions, int threads) throws InterruptedException {
    final RecordingLoader handler = new RecordingLoader();
    final LoadCache<String, String, String, String> cache = new LoadCache<>(handler);
    final boolean wasFlipped = LoadCache.flipped;
    final CountDownLatch latch = new CountDownLatch(repetitions);
    final ExecutorService pool = Executors.newFixedThreadPool(threads);
    final long t1 = System.nanoTime();  
    for (int i = 0; i < repetitions; i++) {
      pool.submit(new BenchmarkTask(latch, cache, key));
      // When LoadCache.flipped was set before submitting, ControlPacketImpl.flipped is toggled
      // once and no further tasks are submitted.
      if (wasFlipped) {
        ControlPacketImpl.flipped = !ControlPacketImpl.flipped;
        break;
      }
    }
    latch.await();
    final long t2 = System.nanoTime();
    // Truncates toward zero; for example, 2,999,999 nanoseconds becomes 2 milliseconds.
    long millis = TimeUnit.NANOSECONDS.toMillis(t2 - t1);
    handler.report();
    pool.shutdown();
    System.out.format(format, millis);
    return handler;
  }
}
