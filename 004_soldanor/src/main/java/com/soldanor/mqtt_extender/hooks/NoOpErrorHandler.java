/*
 * Error listener that discards every error it is given.
 */
package com.soldanor.mqtt_extender.hooks;

  final class NoOpErrorHandler implements ErrorListener {
    @Override
    public void onError(Throwable t) {
    }
  }
