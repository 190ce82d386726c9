/*
 * Choice between two ways of connecting the socket, each returning the next setup stage.
 */
package com.soldanor.mqtt_client.internal.io;

interface ChannelSource {
  SocketChannelStarter reader();
  SocketChannelStarter writer();
}
