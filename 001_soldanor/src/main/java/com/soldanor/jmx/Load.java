/*
 * Gathers load figures from thread pools, performance collectors and NIO selector pools, and
 * serves them as JMX gauges plus two thread-monitoring commands. Components register through the
 * attach methods. Each thread pool gets an ItemSubscription stored by name, plus a LoadQueueRate
 * put into the stage aggregator chosen by the pool's first matching feature. Each performance
 * collector feeds the delay aggregator, and either the sleep or the wait sampler. Each takeSample
 * call refreshes the pause averages, records every pool's pending-task count, drops finished pools
 * and caches the NIO write-queue snapshot. Getters read the aggregators, the cached snapshot or
 * the stored pools directly.
 */
package com.soldanor.jmx;

import com.soldanor.util.ThreadUtils;
import com.soldanor.timer.ProtocolFeature;
import com.soldanor.timer.PoolStatistics;
import com.soldanor.timer.Connector;
import com.soldanor.util.timer.PerformanceCollector;
import com.soldanor.n.MonotonicSampler;
import com.soldanor.monitor.AverageSampler;
import com.soldanor.monitor.SampledBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Load extends SampledBean implements LoadMBean {
    
    // pools whose queue size is reported directly
    private volatile PoolStatistics snapshotPool;
    private volatile PoolStatistics eventsPool;
    
    // queue sizes of the staged pools
    private final com.soldanor.stats.SourceAggregator pumpStage = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator httpAcceptStage = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator handshakeStage = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator mpnExecutorStage = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator mpnNotifierStage = new com.soldanor.stats.SourceAggregator();
    
    // totals aggregated over all thread pools
    private final com.soldanor.stats.SourceAggregator poolQueue = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator activePooledThreads = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator waitingPooledThreads = new com.soldanor.stats.SourceAggregator();
    private final com.soldanor.stats.SourceAggregator totalPooledThreads = new com.soldanor.stats.SourceAggregator();
    
    // NIO write queue statistics
    private volatile com.soldanor.net.nio.scheduling.WriteQueueStats writeSnapshot;
    /**
     * writeStats is the selector pool queried by takeSample, and writeSnapshot keeps its last
     * result, so the NIO write-queue gauges change only when a sample is taken.
     */
    private volatile com.soldanor.net.nio.scheduling.SelectorPool writeStats;

    // NIO selector pools
    private final com.soldanor.stats.SourceAggregator selectorPool = new com.soldanor.stats.SourceAggregator();

    // delays reported by the performance collectors
    private final com.soldanor.stats.SourceAggregator delayTasks = new com.soldanor.stats.SourceAggregator();
    
    // extra sleep and wait times
    private final MonotonicSampler sleepSampler = new MonotonicSampler();
    /**
     * The averages read from these samplers by getExtraSleepMillis and getExtraWaitMillis are
     * taken over values that RateListener pushes into sleepSampler and waitSampler; takeSample
     * calls sample() on both.
     */
    private final AverageSampler extraSleep = new AverageSampler(sleepSampler, false);
    private final MonotonicSampler waitSampler = new MonotonicSampler();
    private final AverageSampler extraWait = new AverageSampler(waitSampler, false);
    
    // the statistics collectors for the various thread pools, by pool name
    private final HashMap<String,ItemSubscription> threadPools = new HashMap<String,ItemSubscription>();

    public static Load create() {
        return new Load();
    }
    
    private Load() {}
    
    /**
     * Every collector adds a LoadRate to delayTasks. Sleep is checked before wait, so a collector
     * that reports both feeds only sleepSampler. A collector that measures neither gets a
     * LoadListener instead of a RateListener.
     */
    public void attachPerformanceCollector(PerformanceCollector c) {
        delayTasks.add(new LoadRate(this, c));
        final MonotonicSampler sampler;
        if (c.measuresSleep()) sampler = sleepSampler;
        else if (c.measuresWait()) sampler = waitSampler;
        else {
            c.addListener(new LoadListener(this));
            return;
        }
        c.addListener(new RateListener(this, sampler));
    }
    
    /**
     * Precondition: the pool name must already be registered by attachThreadPool and not yet
     * dropped by takeSample.
     */
    public void attachQueuePerformanceCollector(Connector c, String pool) {
        synchronized (threadPools) {
            ItemSubscription a = threadPools.get(pool);
            assert (a != null);
            a.attach(c);
        }
    }
    
    public void attachThreadPool(PoolStatistics pool) {
        // The subscription is stored under the lock, and subscribe() runs only after it is in the
        // map. Registering the same name twice would replace the earlier entry.
        final ItemSubscription a = new ItemSubscription(this, pool);
        synchronized (threadPools) {
            final ItemSubscription old = threadPools.put(pool.getName(), a);
            assert (old == null);
        }
        a.subscribe();
        // The feature checks run in this order and the first match wins, so a pool with both
        // SERVER and PUMP counts only toward the HTTP-accept stage. Snapshot and events pools are
        // kept as the pool objects themselves, one of each, and read through getQueueSize.
        final LoadQueueRate listener = new LoadQueueRate(this, pool);
        if (pool.hasFeature(ProtocolFeature.SERVER)) {
            httpAcceptStage.add(listener);
        } else if (pool.hasFeature(ProtocolFeature.SNAPSHOT)) {
            assert (snapshotPool == null);
            snapshotPool = pool;
        } else if (pool.hasFeature(ProtocolFeature.EVENTS)) {
            assert (eventsPool == null);
            eventsPool = pool;
        } else if (pool.hasFeature(ProtocolFeature.PUMP)) {
            pumpStage.add(listener);
        } else if (pool.hasFeature(ProtocolFeature.SSL)) {
            // At most two SSL pools are expected in the handshake stage.
            assert (handshakeStage.size() < 2);
            handshakeStage.add(listener);
        } else if (pool.hasFeature(ProtocolFeature.MPN_EXECUTOR)) {
            mpnExecutorStage.add(listener);
        } else if (pool.hasFeature(ProtocolFeature.MPN_TAKEOVER)) {
            // Takeover pools share the MPN executor stage total.
            mpnExecutorStage.add(listener);
        } else if (pool.hasFeature(ProtocolFeature.MPN_NOTIFIER)) {
            mpnNotifierStage.add(listener);
        } else {
            // Pools with only OTHER stay in threadPools but count toward no stage.
            assert (pool.hasFeature(ProtocolFeature.OTHER));
        }
    }
    
    public void attachWriteStats(com.soldanor.net.nio.scheduling.SelectorPool pool) {
        writeStats = pool;
    }
    
    public void attachSelectorPool(com.soldanor.net.nio.scheduling.SelectorPool pool) {
        selectorPool.add(new LoadCounter(this, pool));
    }
    
    public void takeSample() {
        // pause counters
        extraSleep.sample();
        extraWait.sample();
        
        // thread pools (drop those that are done and have no pending tasks)
        synchronized (threadPools) {
            // An explicit iterator is used so that it.remove can drop entries while looping
            // without a ConcurrentModificationException.
            for (final Iterator<Map.Entry<String,ItemSubscription>> it = threadPools.entrySet().iterator(); it.hasNext();) {
                final ItemSubscription a = it.next().getValue();
                final long r = a.item.getPendingTasks(); // remaining tasks
                // Only subscriptions that have a sink record the pending count; the same condition
                // decides which pools enter getAveragePoolQueueWait.
                if (a.sink != null) {
                    a.connection.addSample(1L, r);
                }
                // A pool is dropped only when it is done and also empty. A pool that is done with
                // 3 pending tasks stays until a later sample sees 0. After removal its name leaves
                // getThreadPools.
                if (r == 0 && a.item.isDone()) {
                    it.remove();
                }
            }
        }
        
        // write queues
        if (writeStats != null) {
            // Without attachWriteStats the snapshot stays null, and the write-queue gauges return
            // 0.
            writeSnapshot = writeStats.getWriteQueueStats();
        }
    }
    
    // gauges
    
    public Integer getTotalJVMThreads() {
        return ThreadUtils.getThreadCount();
    }
    
    /**
     * These four totals come from aggregators that this class never fills itself; other classes
     * reach them through the static accessors below. Each total is narrowed to int.
     */
    public Integer getTotalPoolQueue() { return (int) poolQueue.getTotal(); }
    public Integer getTotalPooledThreads() { return (int) totalPooledThreads.getTotal(); }
    public Integer getActivePooledThreads() { return (int) activePooledThreads.getTotal(); }
    public Integer getWaitingPooledThreads() { return (int) waitingPooledThreads.getTotal(); }
    
    /**
     * Returns 0 when no pool with that feature has been attached.
     */
    public Integer getQueueStageSnapshot() { return snapshotPool != null ? snapshotPool.getQueueSize() : 0; }
    public Integer getQueueStageEvents() { return eventsPool != null ? eventsPool.getQueueSize() : 0; }
    public Integer getQueueStagePump() { return (int) pumpStage.getTotal(); }
    public Integer getQueueStageHTTPAccept() { return (int) httpAcceptStage.getTotal(); }
    public Integer getQueueStageMPNExecutor() { return (int) mpnExecutorStage.getTotal(); }
    public Integer getQueueStageMPNNotifier() { return (int) mpnNotifierStage.getTotal(); }
    public Integer getQueueStageHandshake() { return (int) handshakeStage.getTotal(); }
    
    /**
     * Names are copied under the lock, so the caller gets a list it can iterate freely.
     */
    public List getThreadPools() {
        final ArrayList<String> pools = new ArrayList<String>();
        synchronized (threadPools) {
            pools.addAll(threadPools.keySet());
        }
        return pools;
    }
    
    /**
     * Both values come from the same cached snapshot, so they agree with each other as of the last
     * takeSample.
     */
    public Integer getCurrentNIOWriteQueue() { return writeSnapshot != null ? writeSnapshot.queueSize : 0; }
    public Long getCurrentNIOWriteQueueWait() { return writeSnapshot != null ? writeSnapshot.queueWait : 0L; }
    
    public Integer getActiveNIOWriteSelectors() {
        return (writeStats != null) ? writeStats.getActiveSelectors() : 0;
    }
    
    public Integer getTotalNIOSelectors() {
        return (int) selectorPool.getTotal();
    }

    public Integer getExtraSleepMillis() {
        return (int) extraSleep.getAverage();
    }
    
    public Integer getExtraWaitMillis() {
        return (int) extraWait.getAverage();
    }
    
    // average of the per-pool average queue waits, over the pools that have a sink
    public Integer getAveragePoolQueueWait() {
        double sum = 0D;
        int n = 0;
        synchronized (threadPools) {
            for (Map.Entry<String,ItemSubscription> e : threadPools.entrySet()) {
                final ItemSubscription a = e.getValue();
                if (a.sink != null) {
                    sum += a.connection.getAverage();
                    n++;
                }
            }
        }
        // Returning 0 when no pool has a sink avoids dividing by zero. Pools averaging 10 and 25
        // give 35 / 2 = 17.5, which truncates to 17.
        if (n == 0) return 0;
        return (int) (sum / n);
    }
    
    public Integer getDelayMillis() {
        // Uses the maximum, not the sum: collectors at 5 and 40 report 40.
        return (int) delayTasks.getMax();
    }
    
    // commands
    
    private static void setThreadInspection(boolean isOn) {
        // Each JVM feature is switched only if it is supported. An unsupported one is skipped
        // rather than left to throw UnsupportedOperationException.
        if (ManagementFactory.getThreadMXBean().isThreadContentionMonitoringSupported()) {
            ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(isOn);    
        }
        if (ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported()) {
            ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(isOn);
        }
    }
    
    public void enableThreadInspection() {
        setThreadInspection(true);
    }
    
    public void disableThreadInspection() {
        setThreadInspection(false);
        
    }
    
    // aggregation methods

    static com.soldanor.stats.SourceAggregator getPoolQueue(Load p) {
        return p.poolQueue;
    }
    
    static com.soldanor.stats.SourceAggregator getActivePooledThreads2(Load p) {
        return p.activePooledThreads;
    }
    
    static com.soldanor.stats.SourceAggregator getWaitingPooledThreads2(Load p) {
        return p.waitingPooledThreads;
    }
    
    static com.soldanor.stats.SourceAggregator getTotalPooledThreads2(Load p) {
        return p.totalPooledThreads;
    }
    
    public static void setMarkerArray(int[] a) { markerArray = a; }
    public static int[] getMarkerArray() { return markerArray; }
    private static int[] markerArray;
    
    static {
        if (Load.getMarkerArray() != null) {
            Load.setMarkerArray(new int[4]);
        }
    }
}
