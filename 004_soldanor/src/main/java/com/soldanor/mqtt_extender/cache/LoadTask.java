/*
 * Callable run by the cache's FutureTask: call fetches the owning cache's loader and loads the
 * stored key with its stored context, returning that result.
 */
package com.soldanor.mqtt_extender.cache;

import java.util.concurrent.Callable;

public class LoadTask implements Callable {

  final Object key;
  final Object context;
  final LoadCache cache;
  
  LoadTask(LoadCache cache, Object key, Object context) {
    this.cache = cache;
    this.key = key;
    this.context = context;
  }
  
  @Override
  public Object call() {
    return LoadCache.loaderOf(cache).load(key, context);
  }
}
