/*
 * Receives the Throwable from a failed operation; ResponseBuilder.onFailure registers one of
 * these.
 */
package com.soldanor.mqtt_extender.connection2;

public interface ErrorCallback {
  void onError(Throwable throwable);
}
