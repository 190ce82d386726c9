/*
 * Sends each task to the channel's client's keyed executor, tagged with that client's execution
 * key.
 */
package com.soldanor.mqtt_extender.packetflow;

class ExecutorTask implements Executor {
  final Channel context;

  ExecutorTask(Channel context) {
    this.context = context;
  }

  @Override
  public void execute(Runnable task) {
    Client.getKeyedExecutor(context.client).execute(context.client.getExecutionKey(), task);
  }
}
