/*
 * Declares the JMX standard MBean contract implemented by ThreadPool. Parameterless getters become
 * read-only attributes. startThreadInspection and endThreadInspection are operations that turn on
 * and off the per-thread figures returned by the last three getters.
 */
package com.soldanor.jmx;

public interface ThreadPoolMBean {
    public Integer getMaxThreads();
    public Integer getMaxFreeThreads();
    public Long getMaxQueue();
    public Boolean getIsCpuBound();
    public Integer getCurrentThreads();
    public Integer getActiveThreads();
    public Integer getWaitingThreads();
    public Integer getQueue();
    public Long getAggregatedQueue();
    public Integer getAvgQueueWaitMillis();
    public Integer getCurrQueueWaitMillis();
    public Double getThroughput();
    public Integer getAvgExecTimeMillis();
    
    
    
    public void startThreadInspection();
    
    public void endThreadInspection();
    
    public Long getAvgBlocksCount();
    
    public Long getAvgBlockedTime();
    
    public Long getAvgCPUTime();
    
}
