package com.soldanor.timer;

public interface ThreadStatistics {

  /**
   * Gets the maximum number of worker threads.
   * 
   * @return the maximum number of worker threads
   */
  int getMaxSize();

  /**
   * Gets the number of threads that are actively
   * executing tasks.
   * 
   * @return the number of threads
   */
  int getActiveCount();

  /**
   * Gets the total number of completed tasks.
   * 
   * @return the number of tasks
   */
  int getCompletedCount();

  /**
   * Returns the number of tasks that are queued for execution.
   * 
   * @return the number of elements
   */
  int getQueueSize();

}
