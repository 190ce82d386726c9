/*
 * Scheduler that forwards each task to the owning session's executor, tagged with that session's
 * id.
 */
package com.soldanor.mqtt_extender.session;

class ExecutorAdapter implements Scheduler {
  
  final ConnectionListener owner;
  
  ExecutorAdapter(ConnectionListener owner) {
    this.owner = owner;
  }

  @Override
  public void execute(Runnable task) {
    // The session id is read again on every call rather than stored once.
    owner.owner.getExecutor().execute(owner.owner.getId(), task);
  }
}
