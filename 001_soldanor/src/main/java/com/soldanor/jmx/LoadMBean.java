/*
 * Management interface for load gauges and commands. Its gauges report thread counts, per-stage
 * and total pool queue sizes, average pool queue wait, NIO write-queue and selector figures, extra
 * sleep and wait averages, and the largest collector delay. Its two commands switch JVM thread
 * contention and CPU-time monitoring on or off.
 */
package com.soldanor.jmx;

import java.util.List;

public interface LoadMBean {

    // gauges
    
    Integer getTotalJVMThreads();
    
    Integer getTotalPooledThreads();
    
    Integer getActivePooledThreads();
    
    Integer getWaitingPooledThreads();
    
    Integer getQueueStageSnapshot();
    
    Integer getQueueStageEvents();
    
    Integer getQueueStagePump();
    
    Integer getQueueStageHTTPAccept();
    
    Integer getQueueStageHandshake();
    
    Integer getQueueStageMPNExecutor();
    
    Integer getQueueStageMPNNotifier();
    
    Integer getTotalPoolQueue();

    Integer getAveragePoolQueueWait();
   
    List getThreadPools();
    
    Integer getCurrentNIOWriteQueue();
    
    Long getCurrentNIOWriteQueueWait();
    
    Integer getActiveNIOWriteSelectors();
    
    Integer getTotalNIOSelectors();

    Integer getExtraSleepMillis();
    
    Integer getExtraWaitMillis();
    
    Integer getDelayMillis();
    
    // commands
    
    void enableThreadInspection();
    
    void disableThreadInspection();
}
