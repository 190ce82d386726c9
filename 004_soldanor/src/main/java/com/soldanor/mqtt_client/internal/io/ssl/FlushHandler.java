/*
 * Completion handler for a channel write. On success it hands the channel and callback back to the
 * owner's flushCompleted. On failure it passes the exception straight to the callback.
 */
package com.soldanor.mqtt_client.internal.io.ssl;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;

import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

class FlushHandler implements CompletionHandler<Integer, Void> {

  final AsynchronousSocketChannel channel;
  final AsyncCallback callback;

  final SslEngineOwner owner;

  FlushHandler(SslEngineOwner owner, AsynchronousSocketChannel channel, AsyncCallback callback) {
    this.owner = owner;
    this.channel = channel;
    this.callback = callback;
  }

  /* Callback methods */
  @Override
  public void completed(Integer result, Void attachment) {
    // The byte count in result is ignored, and the owner decides what follows.
    owner.flushCompleted(channel, callback);
  }

  @Override
  public void failed(Throwable exception, Void attachment) {
    // The owner is not told about the failure.
    callback.onFailure(exception);
  }
}
