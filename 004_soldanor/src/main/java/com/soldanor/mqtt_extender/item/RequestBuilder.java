/*
 * Fluent builder that wraps the parameter in a RequestHolder, adds listeners and an error handler
 * to it, then gives that holder and the client to RequestClient.submit.
 */
package com.soldanor.mqtt_extender.item;

class RequestBuilder<R> implements RequestChain<R> {

    final RequestClient client;
    private final RequestHolder<R> state;

    public RequestBuilder(RequestClient client, Object param) {
        this.client = client;

        state = new RequestHolder<R>(param, null);
    }

    @Override
    public RequestBuilder<R> addListener(MessageSink<R> listener) {
        state.addListener(listener);
        return this;
    }
    @Override
    public RequestBuilder<R> setHandler(ErrorHandler handler) {
        state.setHandler(handler);
        return this;
    }

    @Override
    public void send() {
        // Each call submits the same holder object, with whatever listeners and handler it holds
        // at that moment.
        RequestClient.submit(client, state);

    }

}
