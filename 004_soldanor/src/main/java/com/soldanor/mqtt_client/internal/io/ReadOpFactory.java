/*
 * Stage returned by startChannel; start passes the error handler to the manager, which chains it
 * last and returns the timeout stage.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.ErrorHandler;

class ReadOpFactory implements ReadStarter {

  private final IoChannelManager owner;

  ReadOpFactory(IoChannelManager owner) {
    this.owner = owner;
  }

  @Override
  public Scheduler start(ErrorHandler errorHandler) {

    return owner.startReading(errorHandler);
  }
}
