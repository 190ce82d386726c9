/*
 * ErrorListener that silently discards every error it receives.
 */
package com.soldanor.mqtt_extender.session;

final class IgnoringErrorListener implements ErrorListener {

  @Override
  public void onError(Throwable e) {
    /* do nothing */
  }
}
