package com.soldanor.mqtt_extender.cache;

/**
 * Loads the values of a {@link LoadCache}: maps a key to the key of its entry, gives the context
 * its load needs (null when there is nothing to load) and loads the value.
 */
public interface Loader<KEY,MAPPEDKEY,CTX,VALUE> {

  MAPPEDKEY mapKey(KEY key);

  CTX context(KEY key);

  VALUE load(KEY key, CTX context);
}
