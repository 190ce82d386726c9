/*
 * Fluent builder that gathers success and error listeners on one Request wrapping the given
 * packet, then passes that Request with its owner to RequestSender.sendRequest when send is
 * called.
 */
package com.soldanor.mqtt_extender.callback2;

class RequestBuilder<R> implements RequestStep<R> {

  private final Request<R> holder;
  
  final RequestSender owner;
  
  public RequestBuilder(RequestSender owner, Object packet) {
    this.owner = owner;
    holder = new Request<>(packet, null);
  }

  @Override
  public RequestBuilder<R> addListener(Callback<R> listener) {
    holder.addListener(listener);
    // Returning this lets calls chain, as in addListener(a).addListener(b).send().
    return this;
  }

  @Override
  public RequestBuilder<R> addListener(ErrorListener listener) {
    holder.addListener(listener);
    return this;
  }

  @Override
  public void send() {
    RequestSender.sendRequest(owner, holder);
  }
}
