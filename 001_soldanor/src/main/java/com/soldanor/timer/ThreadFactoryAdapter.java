package com.soldanor.timer;

import java.util.concurrent.ThreadFactory;

/**
 * Creates the worker threads of a TimedWorker pool.
 */
class ThreadFactoryAdapter implements ThreadFactory {

  final TimedWorker pool;

  ThreadFactoryAdapter(TimedWorker pool) {
    this.pool = pool;
  }

  @Override
  public Thread newThread(Runnable task) {
    return new WorkerThread(pool, task);
  }

}
