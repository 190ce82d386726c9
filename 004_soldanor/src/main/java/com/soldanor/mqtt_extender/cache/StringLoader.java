package com.soldanor.mqtt_extender.cache;

/**
 * Loads each string key as its own value.
 */
class StringLoader extends IdentityKeyMapper<String,String,String> {

  @Override
  public String context(String key) {
    return key;
  }

  @Override
  public String load(String key, String context) {
    return context;
  }
}
