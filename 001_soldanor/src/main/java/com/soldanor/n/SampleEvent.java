package com.soldanor.n;

import com.soldanor.jmx.Load;
import com.soldanor.jmx.Resource;

import java.util.Date;

/**
 * One sample of the server's statistics, read from the management beans by {@link #onSample()}
 * and handed to the {@link SampleListener}s (the monitoring items) at each sampling period.
 */
public class SampleEvent {

    private final RateMeter startedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulStartedSessions(); }
    };
    private final RateMeter endedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulTerminatedSessions(); }
    };
    private final RateMeter controlRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulControlResponses(); }
    };
    private final RateMeter failedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulRequestsFailed(); }
    };
    private final RateMeter refusedRate = new RateMeter() {
        public long readCurrent() { return JmxBeans.getResource().getCumulRequestsRefused(); }
    };

    // sessions and items
    private int currentSessions, maxSessions, newStartedSessions, newTerminatedSessions, currentStreamingSessions, maxStreamingSessions, currentPollingSessions, maxPollingSessions, currentItemSubscriptions, maxItemSubscriptions, newItemSubscriptions, newItemUnsubscriptions, newRequestsFailed, newRequestsRefused;
    private long cumulStartedSessions, cumulTerminatedSessions, cumulRequestsFailed, cumulRequestsRefused, cumulControlResponses, cumulUnrecognizedRequests;
    // threads and queues
    private int totalJVMThreads, totalPooledThreads, activePooledThreads, waitingPooledThreads, totalPoolQueue, averagePoolQueueWait, delayMillis, extraSleepMillis, extraWaitMillis, queueStageEvents, queueStageSnapshot, queueStagePump, queueStageHTTPAccept, currentNIOWriteQueue, activeNIOWriteSelectors, totalNIOSelectors, queueStageHandshake, queueStageMPNExecutor, queueStageMPNNotifier;
    private long currentNIOWriteQueueWait;
    // rates, per second
    private double startedSessionsPerSecond, terminatedSessionsPerSecond, controlResponsesPerSecond, failedRequestsPerSecond, refusedRequestsPerSecond;
    // memory, time
    private long totalMemory, freeMemory, usedMemory, maxMemory, uptimeMillis;
    private int availableProcessors;
    private long sampleCount;
    private Date sampleTime = new Date();

    /** Reads a new sample from the beans. */
    public void onSample() {
        Resource res = JmxBeans.getResource();
        Load load = JmxBeans.getLoad();
        Runtime rt = Runtime.getRuntime();

        currentSessions = res.getCurrentSessions();
        maxSessions = res.getMaxSessions();
        cumulStartedSessions = res.getCumulStartedSessions();
        cumulTerminatedSessions = res.getCumulTerminatedSessions();
        newStartedSessions = res.getNewStartedSessions();
        newTerminatedSessions = res.getNewTerminatedSessions();
        currentStreamingSessions = res.getCurrentStreamingSessions();
        maxStreamingSessions = res.getMaxStreamingSessions();
        currentPollingSessions = res.getCurrentPollingSessions();
        maxPollingSessions = res.getMaxPollingSessions();
        currentItemSubscriptions = res.getCurrentItemSubscriptions();
        maxItemSubscriptions = res.getMaxItemSubscriptions();
        newItemSubscriptions = res.getNewItemSubscriptions();
        newItemUnsubscriptions = res.getNewItemUnsubscriptions();
        cumulRequestsFailed = res.getCumulRequestsFailed();
        cumulRequestsRefused = res.getCumulRequestsRefused();
        newRequestsFailed = res.getNewRequestsFailed();
        newRequestsRefused = res.getNewRequestsRefused();
        cumulControlResponses = res.getCumulControlResponses();
        cumulUnrecognizedRequests = res.getCumulUnrecognizedRequests();

        totalJVMThreads = load.getTotalJVMThreads();
        totalPooledThreads = load.getTotalPooledThreads();
        activePooledThreads = load.getActivePooledThreads();
        waitingPooledThreads = load.getWaitingPooledThreads();
        totalPoolQueue = load.getTotalPoolQueue();
        averagePoolQueueWait = load.getAveragePoolQueueWait();
        delayMillis = load.getDelayMillis();
        extraSleepMillis = load.getExtraSleepMillis();
        extraWaitMillis = load.getExtraWaitMillis();
        queueStageEvents = load.getQueueStageEvents();
        queueStageSnapshot = load.getQueueStageSnapshot();
        queueStagePump = load.getQueueStagePump();
        queueStageHTTPAccept = load.getQueueStageHTTPAccept();
        queueStageHandshake = load.getQueueStageHandshake();
        queueStageMPNExecutor = load.getQueueStageMPNExecutor();
        queueStageMPNNotifier = load.getQueueStageMPNNotifier();
        currentNIOWriteQueue = load.getCurrentNIOWriteQueue();
        currentNIOWriteQueueWait = load.getCurrentNIOWriteQueueWait();
        activeNIOWriteSelectors = load.getActiveNIOWriteSelectors();
        totalNIOSelectors = load.getTotalNIOSelectors();

        startedRate.sample();
        endedRate.sample();
        controlRate.sample();
        failedRate.sample();
        refusedRate.sample();
        startedSessionsPerSecond = startedRate.getRate();
        terminatedSessionsPerSecond = endedRate.getRate();
        controlResponsesPerSecond = controlRate.getRate();
        failedRequestsPerSecond = failedRate.getRate();
        refusedRequestsPerSecond = refusedRate.getRate();

        totalMemory = rt.totalMemory();
        freeMemory = rt.freeMemory();
        usedMemory = totalMemory - freeMemory;
        maxMemory = rt.maxMemory();
        Long uptime = JmxBeans.getServer().getUptimeMillis();
        uptimeMillis = uptime != null ? uptime : 0;
        availableProcessors = rt.availableProcessors();
        sampleCount++;
        sampleTime = new Date();
    }

    /** @return current sessions. */
    public int getCurrentSessions() { return currentSessions; }
    /** @return highest number of sessions. */
    public int getMaxSessions() { return maxSessions; }
    /** @return sessions started since startup. */
    public long getCumulStartedSessions() { return cumulStartedSessions; }
    /** @return sessions ended since startup. */
    public long getCumulTerminatedSessions() { return cumulTerminatedSessions; }
    /** @return sessions started in the last period. */
    public int getNewStartedSessions() { return newStartedSessions; }
    /** @return sessions ended in the last period. */
    public int getNewTerminatedSessions() { return newTerminatedSessions; }
    /** @return current unpaced (streaming) sessions. */
    public int getCurrentStreamingSessions() { return currentStreamingSessions; }
    /** @return highest number of unpaced sessions. */
    public int getMaxStreamingSessions() { return maxStreamingSessions; }
    /** @return current paced (polling) sessions. */
    public int getCurrentPollingSessions() { return currentPollingSessions; }
    /** @return highest number of paced sessions. */
    public int getMaxPollingSessions() { return maxPollingSessions; }
    /** @return current item subscriptions. */
    public int getCurrentItemSubscriptions() { return currentItemSubscriptions; }
    /** @return highest number of item subscriptions. */
    public int getMaxItemSubscriptions() { return maxItemSubscriptions; }
    /** @return item subscriptions of the last period. */
    public int getNewItemSubscriptions() { return newItemSubscriptions; }
    /** @return item unsubscriptions of the last period. */
    public int getNewItemUnsubscriptions() { return newItemUnsubscriptions; }
    /** @return threads of the JVM. */
    public int getTotalJVMThreads() { return totalJVMThreads; }
    /** @return pooled threads. */
    public int getTotalPooledThreads() { return totalPooledThreads; }
    /** @return active pooled threads. */
    public int getActivePooledThreads() { return activePooledThreads; }
    /** @return waiting pooled threads. */
    public int getWaitingPooledThreads() { return waitingPooledThreads; }
    /** @return tasks queued in all pools. */
    public int getTotalPoolQueue() { return totalPoolQueue; }
    /** @return average queue wait of the pools, in ms. */
    public int getAveragePoolQueueWait() { return averagePoolQueueWait; }
    /** @return worst delay of the timers, in ms. */
    public int getDelayMillis() { return delayMillis; }
    /** @return extra sleep time, in ms. */
    public int getExtraSleepMillis() { return extraSleepMillis; }
    /** @return extra wait time, in ms. */
    public int getExtraWaitMillis() { return extraWaitMillis; }
    /** @return queue of the events stage. */
    public int getQueueStageEvents() { return queueStageEvents; }
    /** @return queue of the snapshot stage. */
    public int getQueueStageSnapshot() { return queueStageSnapshot; }
    /** @return queue of the pump stage. */
    public int getQueueStagePump() { return queueStagePump; }
    /** @return queue of the HTTP accept stage. */
    public int getQueueStageHTTPAccept() { return queueStageHTTPAccept; }
    /** @return sessions started per second. */
    public double getStartedSessionsPerSecond() { return startedSessionsPerSecond; }
    /** @return sessions ended per second. */
    public double getTerminatedSessionsPerSecond() { return terminatedSessionsPerSecond; }
    /** @return control responses per second. */
    public double getControlResponsesPerSecond() { return controlResponsesPerSecond; }
    /** @return NIO write queue. */
    public int getCurrentNIOWriteQueue() { return currentNIOWriteQueue; }
    /** @return NIO write queue wait, in ms. */
    public long getCurrentNIOWriteQueueWait() { return currentNIOWriteQueueWait; }
    /** @return active NIO write selectors. */
    public int getActiveNIOWriteSelectors() { return activeNIOWriteSelectors; }
    /** @return NIO selectors. */
    public int getTotalNIOSelectors() { return totalNIOSelectors; }
    /** @return queue of the handshake stage. */
    public int getQueueStageHandshake() { return queueStageHandshake; }
    /** @return total heap memory, in bytes. */
    public long getTotalMemory() { return totalMemory; }
    /** @return free heap memory, in bytes. */
    public long getFreeMemory() { return freeMemory; }
    /** @return used heap memory, in bytes. */
    public long getUsedMemory() { return usedMemory; }
    /** @return maximum heap memory, in bytes. */
    public long getMaxMemory() { return maxMemory; }
    /** @return failed requests per second. */
    public double getFailedRequestsPerSecond() { return failedRequestsPerSecond; }
    /** @return failed requests since startup. */
    public long getCumulRequestsFailed() { return cumulRequestsFailed; }
    /** @return refused requests since startup. */
    public long getCumulRequestsRefused() { return cumulRequestsRefused; }
    /** @return control responses since startup. */
    public long getCumulControlResponses() { return cumulControlResponses; }
    /** @return unrecognized requests since startup. */
    public long getCumulUnrecognizedRequests() { return cumulUnrecognizedRequests; }
    /** @return failed requests of the last period. */
    public int getNewRequestsFailed() { return newRequestsFailed; }
    /** @return refused requests of the last period. */
    public int getNewRequestsRefused() { return newRequestsRefused; }
    /** @return refused requests per second. */
    public double getRefusedRequestsPerSecond() { return refusedRequestsPerSecond; }
    /** @return queue of the MPN executor stage. */
    public int getQueueStageMPNExecutor() { return queueStageMPNExecutor; }
    /** @return queue of the MPN notifier stage. */
    public int getQueueStageMPNNotifier() { return queueStageMPNNotifier; }
    /** @return uptime, in ms. */
    public long getUptimeMillis() { return uptimeMillis; }
    /** @return available processors. */
    public int getAvailableProcessors() { return availableProcessors; }
    /** @return number of samples taken. */
    public long getSampleCount() { return sampleCount; }
    /** @return time of the sample. */
    public Date getSampleTime() { return sampleTime; }
}
