/*
 * Lets a plain ExecutorService serve as a RunnableExecutor by passing each command to it
 * unchanged.
 */
package com.soldanor.mqtt_extender.connection2;

import java.util.concurrent.ExecutorService;

class ExecutorAdapter implements RunnableExecutor {

  ExecutorService executor;

  public ExecutorAdapter(ExecutorService executor) {
    this.executor = executor;
  }

  @Override
  public void execute(Runnable command) {
    executor.execute(command);
  }

}
