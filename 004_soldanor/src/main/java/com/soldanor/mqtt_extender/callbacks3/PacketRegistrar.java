/*
 * Each bind call stores the one handler given at construction in the table that
 * PayloadCodec.handlers returns for the store, keyed by the bound packet's ID.
 */
package com.soldanor.mqtt_extender.callbacks3;

import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.transport.ConnectionBinder;

public class PacketRegistrar<T extends PacketWithId, V extends PacketWithId> implements ConnectionBinder<T> {
  private ResponseHandler<V> handler;
  final PayloadCodec store;

  public PacketRegistrar(PayloadCodec store, ResponseHandler<V> handler) {
    super();
    this.store = store;
    this.handler = handler;
  }

  @Override
  public void bind(T p) {
    PayloadCodec.handlers(store).put(p.getPacketId(), handler);
  }
}
