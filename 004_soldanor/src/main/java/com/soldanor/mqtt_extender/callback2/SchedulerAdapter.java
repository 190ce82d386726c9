/*
 * TaskExecutor that runs each task on the scheduler of the connection the owner holds at the
 * moment of the call, under that connection's scheduler key.
 */
package com.soldanor.mqtt_extender.callback2;

class SchedulerAdapter implements TaskExecutor {

  final ConnectionListener owner;
  
  SchedulerAdapter(ConnectionListener owner) {
    this.owner = owner;
  }

  @Override
  public void execute(Runnable task) {
    Connection conn = owner.connection;
    Connection.getScheduler(conn).execute(conn.getSchedulerKey(), task);
  }
}
