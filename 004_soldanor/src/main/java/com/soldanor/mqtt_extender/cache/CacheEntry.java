package com.soldanor.mqtt_extender.cache;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class CacheEntry {

  final LoadCache owner;
  final Object mappedKey;
  final FutureTask task;
  
  CacheEntry(LoadCache owner, Object mappedKey, FutureTask task) {
    this.owner = owner;
    this.mappedKey = mappedKey;
    this.task = task;
  }

  Object removeEntry(Object mkey) {
    /*
     * An entry must be removed from the map only if it is the one added by this object (ABA problem).
     */
    if (LoadCache.entriesOf(owner).remove(mkey, this)) {
      // If existing, the operation is interrupted.
      task.cancel(true);
      /*
       * Yields the value only if the load had already completed, null otherwise.
       */
      return awaitOrNull();
    }
    return null;
  }
  
  /**
   * Performs the load operation.
   */
  void startLoad() {
    task.run();
  }

  Object await() throws InterruptedException, ExecutionException {
    return task.get();
  }
  
  Object awaitOrNull() {
    try {
      return await();
    } catch (InterruptedException e) {
      return null;
    } catch (ExecutionException e) {
      return null;
    } catch (CancellationException e) {
      return null;
    }
  }
}
