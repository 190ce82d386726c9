/*
 * Adapts a java.util.concurrent ExecutorService to the TaskExecutor interface by handing each task
 * unchanged to the wrapped service.
 */
package com.soldanor.mqtt_extender.callback2;

import java.util.concurrent.ExecutorService;

class ExecutorDispatcher implements TaskExecutor {

  ExecutorService executor;

  public ExecutorDispatcher(ExecutorService executor) {
    this.executor = executor;
  }

  @Override
  public void execute(Runnable task) {
    executor.execute(task);
  }
}
