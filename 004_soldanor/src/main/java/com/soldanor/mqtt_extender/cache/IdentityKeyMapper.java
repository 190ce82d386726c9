package com.soldanor.mqtt_extender.cache;

/**
 * Convenience adapter for when the cached key is the same as its map key.
 */
public abstract class IdentityKeyMapper<KEY,CTX,VALUE> implements Loader<KEY,KEY,CTX,VALUE> {

  @Override
  public final KEY mapKey(KEY key) {
    return key;
  }
}
