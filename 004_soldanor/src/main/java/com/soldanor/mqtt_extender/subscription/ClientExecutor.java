/*
 * Submits each task to the executor of the connection's client, keyed by that client's connection
 * id.
 */
package com.soldanor.mqtt_extender.subscription;

class ClientExecutor implements Executor {

  final Connection client;

  ClientExecutor(Connection client) {
    this.client = client;
  }

  @Override
  public void execute(Runnable task) {
    Client.getExecutor(client.client).execute(client.client.getConnectionId(), task);
  }

}
