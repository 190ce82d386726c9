/*
 * Consumes one result of type T; success handlers and the loggers implement it.
 */
package com.soldanor.mqtt_extender.connection2;

public interface ResultCallback<T> {
  void accept(T t);
}
