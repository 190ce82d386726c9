/*
 * Runs commands on the client's executor and passes the owning connection's id with each command,
 * so all its tasks share one key.
 */
package com.soldanor.mqtt_extender.connection2;

class ConnectionExecutor implements RunnableExecutor {

  final ClientConnection owner;

  ConnectionExecutor(ClientConnection connection) {
    this.owner = connection;
  }

  @Override
  public void execute(Runnable command) {
    com.soldanor.mqtt_extender.broker.connection2.Client.getExecutor(owner.client).execute(owner.client.getConnectionId(), command);
  }

}
