/*
 * Maps reader() to the manager's asynchronous connect and writer() to its blocking connect; each
 * call replaces the manager's connector step.
 */
package com.soldanor.mqtt_client.internal.io;

class ChannelSourceImpl implements ChannelSource {
  private final IoChannelManager owner;

  ChannelSourceImpl(IoChannelManager owner) {
    this.owner = owner;
  }

  @Override
  public SocketChannelStarter reader() {
    return owner.asyncChannelSource();
  }

  @Override
  public SocketChannelStarter writer() {
    return owner.syncChannelSource();
  }
}
