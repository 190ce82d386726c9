package com.soldanor.mqtt_extender.connection2;

/**
 * Generic interface used to execute tasks over threads.
 */
public interface RunnableExecutor {
  void execute(Runnable command);
}
