/*
 * Consumes one value of type T; this package's handlers and logger implement it.
 */
package com.soldanor.mqtt_extender.subscription;

public interface Callback<T> {
  void accept(T t);
}
