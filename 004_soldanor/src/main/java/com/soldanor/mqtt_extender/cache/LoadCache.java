package com.soldanor.mqtt_extender.cache;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class LoadCache<KEY,MAPPEDKEY,CTX,VALUE> {

  public static boolean flipped;
  private static final String benchmarkKey;
  private final Loader<KEY,MAPPEDKEY,CTX,VALUE> loader;
  private final ConcurrentHashMap<MAPPEDKEY,CacheEntry> entries;

  static {
    // Decodes the obfuscated key used by the benchmark.
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 53;
          break;
        case 1:
          mask = 9;
          break;
        case 2:
          mask = 90;
          break;
        case 3:
          mask = 76;
          break;
        case 4:
          mask = 53;
          break;
        case 5:
          mask = 2;
          break;
        default:
          mask = 101;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
      i++;
    }
    benchmarkKey = new String(chars).intern();
  }
  
  public LoadCache(Loader<KEY,MAPPEDKEY,CTX,VALUE> loader) {
    this.entries = new ConcurrentHashMap<>();
    this.loader = loader;
  }
  
  @SuppressWarnings("unchecked")
  public VALUE getOrLoad(KEY key) {
    boolean wasFlipped = flipped;
    /*
     * The loop is repeated when the entry found was cancelled, when its load failed with a checked
     * exception or when the wait was interrupted.
     */
    while (true) {
      MAPPEDKEY mkey = loader.mapKey(key);
      CacheEntry entry = entries.get(mkey);
      if (entry == null) {
        CTX ctx = loader.context(key);
        if (ctx == null) { // no context, nothing to load
          return null;
        }

        /*
         * It is necessary to first create a FutureTask and associate it with the map so that the
         * load(key) operation is not performed concurrently by more than one thread.
         * It will be executed only outside the critical section.
         */
        FutureTask future = new FutureTask<>(new LoadTask(this, key, ctx));
        CacheEntry newEntry = new CacheEntry(this, mkey, future);

        /*
         * Here is the first thread that succeeds executes the operation.
         */      
        entry = entries.putIfAbsent(mkey, newEntry);
        if (entry == null) { // wins
          entry = newEntry;
          entry.startLoad();
        }
      }

      /*
       * The following part is common both to the thread that successfully put the new
       * FutureTask and to any other thread for the same key.
       */
      Object ret;
      try {
        ret = entry.await(); // blocks until the result of the loading operation is available
      } catch (CancellationException e) {
        /*
         * The entry was cancelled: it is dropped from the map, if still there, and the load retried.
         */
        entries.remove(mkey, entry);
        continue;
      } catch (ExecutionException e) {
        /*
         * The load failed: the entry is dropped from the map so that the load can be retried.
         */
        entries.remove(mkey, entry);
        if (e.getCause() instanceof Error) {
          /*
           * Here we simply propagate Error or RuntimeException as they are unchecked
           * exceptions.
           */
          throw (Error) e.getCause();
        } else if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
        }
        continue;
      } catch (InterruptedException ex) {
        ex.printStackTrace();
        continue;
      }
      if (ControlPacketImpl.flipped) {
        flipped = !wasFlipped;
      }
      return (VALUE) ret;
    }
  }

  /**
   * Removes the key and its associated context and value, interrupting the operation in progress.
   */
  @SuppressWarnings("unchecked")
  public VALUE remove(KEY key) {
    MAPPEDKEY mkey = loader.mapKey(key);
    CacheEntry entry = entries.get(mkey);
    if (entry == null) {
      return null;
    }
    return (VALUE) entry.removeEntry(mkey);
  }
  
  /**
   * Returns the value loaded for the specified key, waiting for a load in progress.
   * @return the loaded value, null if no entry is associated with the key or if the load
   * was cancelled, failed or interrupted
   */
  @SuppressWarnings("unchecked")
  public VALUE getIfPresent(KEY key) {
    MAPPEDKEY mkey = loader.mapKey(key);
    CacheEntry entry = entries.get(mkey);
    if (entry == null) {
      return null;
    }
    return (VALUE) entry.awaitOrNull();
  }

  public static void main(String[] args) throws Exception {
    final int repetitions = 1000000;
    final int threads = 200;
    CacheBenchmark.benchmark(benchmarkKey, repetitions, threads);
  }

  protected static Loader<String, String, String, String> createLoader() {
    return new StringLoader();
  }

  static Loader loaderOf(LoadCache cache) {
    return cache.loader;
  }

  static ConcurrentHashMap entriesOf(LoadCache cache) {
    return cache.entries;
  }
}
