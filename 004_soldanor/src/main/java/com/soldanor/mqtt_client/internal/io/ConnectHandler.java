/*
 * Completion handler for the asynchronous connect started by AsyncConnector: success completes the
 * callback with the connected channel, and failure fails the callback with the connect error.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;

import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

class ConnectHandler implements CompletionHandler<Void, Void> {

  private final AsyncConnector owner;
  private final AsyncCallback callback;
  private final AsynchronousSocketChannel channel;

  ConnectHandler(AsyncConnector owner, AsyncCallback callback,
      AsynchronousSocketChannel channel) {
    this.owner = owner;
    this.callback = callback;
    this.channel = channel;
  }

  @Override
  public void completed(Void result, Void attachment) {
    // The connect result is Void, so the callback receives the channel captured at construction.
    callback.complete(channel);
  }

  @Override
  public void failed(Throwable exception, Void attachment) {
    callback.fail(exception);
  }
}
