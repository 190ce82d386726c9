/*
 * Collects the success and failure callbacks for one request and submits them to its Dispatcher
 * when send is called.
 */
package com.soldanor.mqtt_extender.connection2;

class ResponseBuilderImpl<R> implements ResponseBuilder<R> {

  final Dispatcher owner;

  private final Callbacks<R> callbacks;

  public ResponseBuilderImpl(Dispatcher owner, Object request) {
    this.owner = owner;
    // Callbacks starts out holding only the request; onSuccess and onFailure set the handlers
    // later on this same object.
    callbacks = new Callbacks<>(request, null);
  }

  @Override
  public ResponseBuilderImpl<R> onSuccess(ResultCallback<R> onSuccess) {
    callbacks.setOnSuccess(onSuccess);
    return this;
  }

  @Override
  public ResponseBuilderImpl<R> onFailure(ErrorCallback onFailure) {
    callbacks.setOnFailure(onFailure);
    return this;
  }

  @Override
  public void send() {
    // The Callbacks object itself is submitted, so all handlers must be set before this call.
    Dispatcher.submit(owner, callbacks);
  }

}
