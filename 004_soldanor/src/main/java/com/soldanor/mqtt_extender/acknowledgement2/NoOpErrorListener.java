/*
 * Implements ErrorListener by silently discarding every error it receives.
 */
package com.soldanor.mqtt_extender.acknowledgement2;

final class NoOpErrorListener implements ErrorListener {

  public void onError(Throwable error) {
  }

}
