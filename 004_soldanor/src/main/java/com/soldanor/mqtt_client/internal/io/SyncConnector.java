/*
 * Opens a socket channel in the manager's group, blocks until the connect finishes, and then
 * completes the callback with the connected channel.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.ThrowingBiConsumer;

import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousSocketChannel;

class SyncConnector implements ThrowingBiConsumer<InetSocketAddress, AsynchronousSocketChannel> {

  private final IoChannelManager owner;

  SyncConnector(IoChannelManager owner) {
    this.owner = owner;
  }

  @Override
  public void accept(InetSocketAddress address, AsyncCallback<AsynchronousSocketChannel> callback)
      throws Throwable {
    AsynchronousSocketChannel channel = AsynchronousSocketChannel.open(owner.channelGroup);
    try {
      // Call of the blocking connect() method itself
      channel.connect(address).get();
    } catch (Throwable e) {
      // On a failed or interrupted connect, the channel is closed and the error rethrown, so the
      // callback is not completed on that path.
      channel.close();
      throw e;
    }
    callback.complete(channel);
  }

}
