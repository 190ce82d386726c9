/*
 * Callback step run once a socket channel is connected: it stores the channel on the Connection,
 * then has the Connection set it up and report completion or failure through the given callback.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.ChannelListener;
import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.Callback;

import java.nio.channels.AsynchronousSocketChannel;

class ChannelSetupAction implements Callback<AsynchronousSocketChannel> {
  
  private final Connection connection;
  private final ChannelListener callbackTarget;

  
  ChannelSetupAction(Connection connection, ChannelListener callbackTarget) {
    this.connection = connection;
    this.callbackTarget = callbackTarget;
  }
 
  @Override
  public void call(AsynchronousSocketChannel channel, AsyncCallback<Void> callback) {
    
    // Set first, because setUpChannel implementations read the channel back from the connection.
    connection.setChannel(channel);
    connection.setUpChannel(callbackTarget, callback);
  }
}
