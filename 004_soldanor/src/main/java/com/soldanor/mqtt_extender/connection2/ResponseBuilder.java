/*
 * A fluent builder: each callback setter returns the builder, and send finishes the chain.
 */
package com.soldanor.mqtt_extender.connection2;

interface ResponseBuilder<R> {
  ResponseBuilder<R> onSuccess(ResultCallback<R> onSuccess);
  ResponseBuilder<R> onFailure(ErrorCallback onFailure);
  void send();
}
