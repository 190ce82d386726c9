/*
 * Connection variant that runs the byte stream through an SSLEngine. Reading goes through a
 * ChannelDecoder over the PacketReader and a separate buffer, and writing goes through a
 * PacketWriter built on that reader. Setup chains a connect task, a handshake task and an error
 * handler on the executor. The static helpers give those tasks access to the engine, the reader
 * and the connection flags.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.client.SslEngineProvider;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.buffer.BufferChannelProvider;
import com.soldanor.mqtt_client.buffer.ChannelListener;
import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.AsyncRunner;
import com.soldanor.mqtt_client.internal.io.ssl.SslEngineOwner;
import com.soldanor.mqtt_client.packet.ControlPacket;

import java.net.URI;
import java.nio.channels.AsynchronousChannelGroup;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLEngine;

/**
 * TLS Connection
 */
public final class SslConnection extends Connection {

  private final SSLEngine engine;
  final PacketReader reader;
  private final PacketWriter writer;
  /**
   * Output buffer of the reader; taken from the buffer provider at construction and given back in
   * close.
   */
  final PacketBuffer channel;
  
  /**
   * Set through setConnected; close shuts the TLS outbound side only when this is true.
   */
  volatile boolean closing = false;

  public SslConnection(URI uri, StatusListener o, ExecutorService executor, 
      AsynchronousChannelGroup group, 
      BufferChannelProvider bufferChannelProvider, 
      SslEngineProvider sslEngineProvider) {
    super(uri, o, executor, group, bufferChannelProvider);
    engine = sslEngineProvider.createSslEngine(uri);
    channel = bufferProvider.allocate();
    reader = new PacketReader(engine, taskExecutor);
    writer = new PacketWriter(reader);
  }
  
  @Override
  protected PacketDecoder newDecoder() {
    return new ChannelDecoder(reader, channel);
  }
  
  @Override
  protected WriteOp newWriteOp(ControlPacket data, PacketBuffer completion) {
    return new WriteOp(completion, data, writer);
  }
  
  @Override
  public void close() {
    // Spins until it claims the busy flag, so closing does not overlap another operation that
    // holds it.
    while (!busy.compareAndSet(false, true)) {}
    if (closing) {
      reader.closeOutbound(getChannel(), getWriteExecutor(), channel);
    }
    bufferProvider.release(channel);
    super.close();
  }
  
  static SslEngineOwner channelManager(SslConnection connection) {
    return connection.reader.bind(connection.getChannel());
  }

  static SSLEngine sslEngine(SslConnection connection) {
    return connection.engine;
  }

  /** Once connected, closing sends close_notify. */
  static void setConnected(SslConnection connection, boolean connected) {
    connection.closing = connected;
  }

  /** The handshake is over: starts reading and tells the target the channel is ready. */
  static void startHandshake(SslConnection connection, ChannelListener target, AsyncCallback callback) {
    // Order matters: buffers are allocated before anything held by the reader is drained into the
    // input, reading resumes only after that, and only then are the target and callback told.
    connection.allocateBuffers();
    connection.reader.drainTo(connection.getInput());
    connection.continueReading();
    target.close();
    callback.complete(null);
  }

  @Override
  protected void setUpChannel(ChannelListener callbackTarget, AsyncCallback<Void> callback) {
    // ConnectAction runs on the executor, and its result feeds HandshakeTask.
    // ConnectFailureHandler is chained last to fail the callback on error.
    AsyncRunner.supplyAsync(executor, new ConnectAction(this))
          .then(new HandshakeTask(this, callbackTarget, callback))
          .then(new ConnectFailureHandler(this, callback));
  }
}
