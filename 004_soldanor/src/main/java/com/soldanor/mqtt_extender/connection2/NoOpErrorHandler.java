/*
 * An ErrorCallback that ignores every Throwable it receives, so failures pass silently.
 */
package com.soldanor.mqtt_extender.connection2;

final class NoOpErrorHandler implements ErrorCallback {

  @Override
  public void onError(Throwable error) {
    // nothing
  }

}
