/*
 * Discards every reported error, for callers that need an ErrorHandler but ignore failures.
 */
package com.soldanor.mqtt_extender.adapter;

final class NoOpErrorHandler implements ErrorHandler {
  @Override
  public void onError(Throwable error) {}
}
