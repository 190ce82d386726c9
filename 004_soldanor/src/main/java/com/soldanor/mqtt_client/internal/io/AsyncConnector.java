/*
 * Opens a socket channel in the manager's channel group and starts a non-blocking connect to the
 * resolved address. A ConnectHandler later completes the callback with the connected channel.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.ThrowingBiConsumer;

import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousSocketChannel;

class AsyncConnector implements ThrowingBiConsumer<InetSocketAddress, AsynchronousSocketChannel> {

  private final IoChannelManager owner;

  AsyncConnector(IoChannelManager owner) {
    this.owner = owner;
  }

  @Override
  public void accept(InetSocketAddress address,
      AsyncCallback<AsynchronousSocketChannel> callback) throws Throwable {
    AsynchronousSocketChannel channel = AsynchronousSocketChannel.open(owner.channelGroup);
    try {
      // Call of the asynchronous connect() method itself
      channel.connect(address, null, new ConnectHandler(this, callback, channel));
    } catch (Throwable e) {
      // If connect throws before the handler is registered, the channel is closed and the same
      // error is rethrown to the pipeline.
      channel.close();
      throw e;
    }
  }

}
