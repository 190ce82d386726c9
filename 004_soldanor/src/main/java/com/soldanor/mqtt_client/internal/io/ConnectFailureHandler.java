/*
 * Error step chained after the TLS connect and handshake tasks in SslConnection.setUpChannel; it
 * forwards the error it receives to the setup callback.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.ErrorHandler;

class ConnectFailureHandler implements ErrorHandler {

  private final SslConnection owner;
  private final AsyncCallback callback;

  ConnectFailureHandler(SslConnection owner, AsyncCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onError(Throwable throwable) {
    
    callback.fail(throwable);
  }
}
