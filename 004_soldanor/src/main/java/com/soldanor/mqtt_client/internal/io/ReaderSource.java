/*
 * Stage returned after a connector is chosen; start chains the caller's channel action onto the
 * connect step through the manager.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.Callback;

import java.nio.channels.AsynchronousSocketChannel;

class ReaderSource implements SocketChannelStarter {
  private final IoChannelManager owner;

  ReaderSource(IoChannelManager owner) {
    this.owner = owner;
  }

  @Override
  public ReadStarter start(Callback<AsynchronousSocketChannel> action) {
    return owner.startChannel(action);
  }
}
