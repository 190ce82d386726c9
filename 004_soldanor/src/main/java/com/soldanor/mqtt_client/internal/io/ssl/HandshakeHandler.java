/*
 * Completion handler for a write made during the TLS handshake. After a write succeeds, it checks
 * the owner's output buffer. If bytes are left, it flushes them again. Otherwise it resumes the
 * handshake. The saved status and callback are passed on unchanged either way.
 */
package com.soldanor.mqtt_client.internal.io.ssl;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;

import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;

import javax.net.ssl.SSLEngineResult;

class HandshakeHandler implements CompletionHandler<Integer, Void> {

  final AsynchronousSocketChannel channel;
  final SSLEngineResult.HandshakeStatus status;
  final AsyncCallback callback;

  final SslEngineOwner owner;

  HandshakeHandler(SslEngineOwner owner, AsynchronousSocketChannel channel, SSLEngineResult.HandshakeStatus status,
      AsyncCallback callback) {
    this.owner = owner;
    this.channel = channel;
    this.status = status;
    this.callback = callback;
  }

  /* Callback methods */
  @Override
  public void completed(Integer result, Void attachment) {
    // The written byte count in result is not used. Only the output buffer's remaining bytes
    // choose between flushing and handshaking.
    if (SslEngineOwner.outputBuffer(owner).hasRemaining()) {
      // Output buffer is filled, we have to flush it
      owner.flush(channel, status, callback);
      return;
    }
    // Output buffer is clean, we don't have to flush it
    SslEngineOwner.handshake(owner, channel, status, callback);
  }

  @Override
  public void failed(Throwable exception, Void attachment) {
    // A write failure ends the handshake by reporting the exception to the callback.
    callback.onFailure(exception);
  }
}
