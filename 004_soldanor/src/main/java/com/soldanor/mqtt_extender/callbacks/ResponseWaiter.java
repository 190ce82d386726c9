package com.soldanor.mqtt_extender.callbacks;

/**
 * Waits for the client's answer to a packet id: once started, the answer that comes under the id goes to
 * its handler.
 */
class ResponseWaiter<T> {

    private final ListenerAdapter adapter;
    private final Integer packetId;
    private ResponseHandler<T> handler;

    ResponseWaiter(ListenerAdapter adapter, Integer packetId) {
        this.adapter = adapter;
        this.packetId = packetId;
    }

    ResponseWaiter<T> then(ResponseHandler<T> handler) {
        this.handler = handler;
        return this;
    }

    void start() {
        adapter.register(packetId, this);
    }

    void handle(T packet) {
        handler.handle(packet);
    }
}
