/*
 * Takes the action to run on the connected channel and returns the read stage.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.Callback;

import java.nio.channels.AsynchronousSocketChannel;

interface SocketChannelStarter {

  ReadStarter start(Callback<AsynchronousSocketChannel> action);

}
