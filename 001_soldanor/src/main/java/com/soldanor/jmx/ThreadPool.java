/*
 * Publishes the statistics of one monitored thread pool as a ThreadPoolMBean and drives the
 * samplers behind them. Timers passed to the attach methods feed the queue and execution samplers
 * through listeners. Each takeSample call records the current queue wait, advances the throughput
 * and execution samplers, may notify a termination observer and, while thread inspection is on,
 * samples per-thread blocking and CPU figures. Inspection state is switched by
 * startThreadInspection and endThreadInspection and, together with the per-thread rate
 * calculators, is read and written only under statsLock.
 */
package com.soldanor.jmx;

import com.soldanor.monitor.AverageSampler;
import com.soldanor.n.MonotonicSampler;
import com.soldanor.n.RateMeter;
import com.soldanor.monitor.SampledBean;
import com.soldanor.timer.Connector;
import com.soldanor.timer.PoolStatistics;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class ThreadPool extends SampledBean implements ThreadPoolMBean {
    /**
     * Callback invoked from takeSample once the pool reports termination and its current queue
     * wait is zero.
     */
    public interface TerminationObserver {
        public void onTermination();
    }
    
    private final PoolStatistics poolSource; // The pool providing statistical values
    /**
     * Volatile because it may be set on one thread while takeSample reads it on another;
     * takeSample copies it into a local before the null check.
     */
    private volatile TerminationObserver terminationObserver;
    
    /**
     * Binds this pool and the target sampler into a ThreadPoolListener and registers it with the
     * given timer.
     */
    private void registerCollector(MonotonicSampler target, Connector timer) {
        timer.addListener(new ThreadPoolListener(this, target));
    }
    
    private final MonotonicSampler queue; 
    private final AverageSampler   queueWaitSampler;
    private final RateMeter        throughputSampler;
    
    /**
     * @param poolSource The pool to monitor
     */
    private ThreadPool(PoolStatistics poolSource) {
        // queue has to exist before queueWaitSampler, which is built on it; field initializers
        // have already run by now, so PoolThroughputSampler receives a pool whose other fields are
        // set.
        this.queue = new MonotonicSampler();
        this.queueWaitSampler = new AverageSampler(queue, false);
        this.poolSource = poolSource;
        this.throughputSampler = new PoolThroughputSampler(this);
    }
    
    public static ThreadPool create(PoolStatistics poolSource) {
        return new ThreadPool(poolSource);
    }
    
    public void setTerminationObserver(TerminationObserver value) {
        this.terminationObserver = value;
    }
    
    /**
     * Each call registers another listener on the same queue sampler, and queueWaitSampler reads
     * from that same sampler.
     */
    public void attachQueuePerformanceCollector(Connector timer) {
        registerCollector(queue, timer);
    }
    
    //------------------------------------------------------------------------------------
    // Sampling management
    //------------------------------------------------------------------------------------
    
    public void attachExecPerformanceCollector(Connector timer) {
        // Intended to run at most once; the check happens only when assertions are enabled.
        assert 
            execQueue == null && execWaitSampler == null;
        
        // These volatile fields change from null to set only here, which lets takeSample and
        // getAvgExecTimeMillis test them and then use them without locking.
        execQueue = new MonotonicSampler();
        execWaitSampler = new AverageSampler(execQueue, false);
        registerCollector(execQueue, timer);
    }
    
    //------------------------------------------------------------------------------------
    // Sampling
    //------------------------------------------------------------------------------------
    
    public void takeSample() {
        Integer currQueueWaitMillis = getCurrQueueWaitMillis(); // Not synchronized
        // The wait is read once and reused in the termination check below, so both steps see the
        // same value.
        queueWaitSampler.addSample(1L, currQueueWaitMillis);
        throughputSampler.sample();
        
        if (execWaitSampler != null) {
            execWaitSampler.sample();
        }
        
        // The observer is called on every sample for which both conditions hold, so it can be
        // called more than once and must tolerate repeats.
        if (currQueueWaitMillis == 0 && // Not synchronized
                    poolSource.isTerminated()) { // Not synchronized
            TerminationObserver observer = terminationObserver; // Volatile 
            if (observer != null) {
                observer.onTermination();
            }
        }
        
        // Each update returns true only when that kind of inspection was already running; on the
        // pass that activates it, the update has already taken the first pass itself, so it is not
        // repeated here.
        synchronized (statsLock) {
            if (inspectionEnabled) {
            	if (updateContentionMonitoring()) {
                    sampleBlockedThreads();
                }
                if (updateCpuMonitoring()) {
                    sampleCpuTime();
                }
            }
        }
    }
    
    /**
     * Rolls both calculators over, adds one value per live thread, then ticks them; the rate
     * getters read what results from this order.
     */
    private void sampleBlockedThreads() {
        int[] markerArray = Load.getMarkerArray();
        blockCountStats.rollover();
        blockedTimeStats.rollover();
        // The array is sized from the reported thread count; ThreadGroup.enumerate also recurses
        // into subgroups, copies at most that many threads and drops the rest, so realSize may be
        // smaller than the array.
        Thread[] threadSet = new Thread[(int) poolSource.getThreadCount()];
        ThreadGroup widestGroup = poolSource.getThreadGroup();
        int realSize = widestGroup.enumerate(threadSet);
        int index = 0;
        while (true) {
            if (index >= realSize) {
                break;
            }
            
            long threadId = threadSet[index].getId();
            ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
            // Depth 0 requests no stack trace; a null result means the thread is no longer alive,
            // and such a thread is skipped.
            ThreadInfo threadInfo = threadBean.getThreadInfo(threadId, 0);
            if (threadInfo != null) {
                long count = threadInfo.getBlockedCount();
                // -1 marks a figure the JVM cannot supply, such as blocked time while contention
                // monitoring is off, so those values are left out.
                if (count != -1L) {
                    blockCountStats.addSample(threadId, count);
                }
                long millis = threadInfo.getBlockedTime();
                if (millis != -1L) {
                    blockedTimeStats.addSample(threadId, millis);
                }
            }
            index += 1;
            // When Load returns a non-null array, the loop stops after the first enumerated
            // thread.
            if (markerArray != null) {
                break;
            }
        }
        blockCountStats.tick();
        blockedTimeStats.tick();
    }
    
    private void sampleCpuTime() {
        int[] markerArray = Load.getMarkerArray();
        cpuTimeStats.rollover();
        Thread[] threadSet = new Thread[(int) poolSource.getThreadCount()];
        ThreadGroup widestGroup = poolSource.getThreadGroup();
        int realSize = widestGroup.enumerate(threadSet);
        int index = 0;
        while (true) {
            if (index >= realSize) {
                break;
            }
            
            long threadId = threadSet[index].getId();
            ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
            // getThreadCpuTime gives -1 for a dead thread or while CPU timing is disabled.
            // Otherwise nanoseconds are cut to whole milliseconds, e.g. 2,700,000 ns becomes 2 ms.
            long threadNanos = threadBean.getThreadCpuTime(threadId);
            if (threadNanos != -1L) {
                cpuTimeStats.addSample(threadId, threadNanos / 1000000L);
            }
            
            index += 1;
            if (markerArray != null) {
                break;
            }
        }
        cpuTimeStats.tick();
    }
    
    //------------------------------------------------------------------------------------
    // Exposed attributes
    //------------------------------------------------------------------------------------

    public Integer getMaxThreads() {
        return poolSource.getMaxThreads();
    }
    
    public Integer getMaxFreeThreads() {
        return poolSource.getMaxFreeThreads();
    }
    
    /**
     * Null signals an unbounded queue, for which a maximum has no meaning.
     */
    public Long getMaxQueue() {
        return !poolSource.isQueueUnbounded()
            ?   poolSource.getMaxQueue()
            :   null;
    }
    
    public Boolean getIsCpuBound() {
        return poolSource.isCpuBound();
    }
    
    public Integer getCurrentThreads() {
        return (int) poolSource.getThreadCount();
    }
    
    public Integer getActiveThreads() {
        return (int) poolSource.getActiveCount();
    }
    
    public Integer getWaitingThreads() {
        return (int) poolSource.getWaitingCount();
    }
    
    public Integer getQueue() {
        return poolSource.getQueueSize();
    }
    
    /**
     * Null both for an unbounded queue and when the source reports a negative size.
     */
    public Long getAggregatedQueue() {
        if (!poolSource.isQueueUnbounded()) {
            long queue = poolSource.getAggregatedQueueSize();
            return queue >= 0 ? queue : null;
        }else {
            return null;
        }
        
    }
    
    /**
     * The sampler average is cast to int before boxing, so any fraction is truncated.
     */
    public Integer getAvgQueueWaitMillis() {
        return (int) queueWaitSampler.getAverage();
    }
    public Integer getCurrQueueWaitMillis() {
        return (int) poolSource.getCurrentQueueWaitMillis();
    }
    
    public Double getThroughput() {
        return com.soldanor.n.DiagnosticLog.toDouble(throughputSampler.getRate());
    }
    
    private volatile MonotonicSampler execQueue = null;
    private volatile AverageSampler execWaitSampler = null;
    
    /**
     * Null until attachExecPerformanceCollector has run.
     */
    public Integer getAvgExecTimeMillis() {
        if (execWaitSampler != null) {
            return (int) execWaitSampler.getAverage();
        }else {
            return null;
        }
    }

    //------------------------------------------------------------------------------------
    // Stats inspection (synchronized)
    //------------------------------------------------------------------------------------
    
    private final Object statsLock = new Object();
    /**
     * inspectionEnabled is the requested state; contentionInspecting and cpuInspecting record
     * whether the JVM allowed each kind of inspection to start.
     */
    private Boolean inspectionEnabled = false;
    private Boolean contentionInspecting = false;
    private Boolean cpuInspecting = false;
    
    /**
     * Non-null only while the matching inspecting flag is true, and created fresh on each
     * activation, so a new run never reuses an earlier calculator.
     */
    private RateCalculator blockCountStats = null;
    private RateCalculator blockedTimeStats = null;
    private RateCalculator cpuTimeStats = null;

    /**
     * Reconciles the requested state with JVM support and settings on every call. Turning
     * contention monitoring on or off in the JVM therefore takes effect at the next takeSample,
     * even without another start or end call.
     */
    private boolean updateContentionMonitoring() {
        boolean enabled = inspectionEnabled &&
        					ManagementFactory.getThreadMXBean().isThreadContentionMonitoringSupported() &&
        					ManagementFactory.getThreadMXBean().isThreadContentionMonitoringEnabled();
        if (enabled) {
            if (!contentionInspecting) {
                blockCountStats = new RateCalculator();
                blockedTimeStats = new RateCalculator();
                // Takes the first pass immediately; returning false keeps takeSample from running
                // a second pass in the same call.
                sampleBlockedThreads();
                contentionInspecting = true;
                return false;
            }  
            return true;
        }else {
            if (contentionInspecting) {
                contentionInspecting = false;
                blockCountStats = null;
                blockedTimeStats = null;
            }   
            return false;
        }
    }
    
    /**
     * Same pattern as updateContentionMonitoring, driven by the JVM's thread CPU time support and
     * setting.
     */
    private boolean updateCpuMonitoring() {
        boolean enabled = inspectionEnabled && 
                            ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported() &&
                            ManagementFactory.getThreadMXBean().isThreadCpuTimeEnabled();
        if (enabled) {
            if (!cpuInspecting) {
                cpuTimeStats = new RateCalculator();
                sampleCpuTime();
                cpuInspecting = true;      
                return false;
            }      
            return true;
        }else {
            if (cpuInspecting) {
                cpuInspecting = false;
                cpuTimeStats = null;
            }   
            return false;
        }
    }
    
    /**
     * Runs both updates at once, so a first pass is taken right away when the JVM allows it
     * instead of waiting for the next takeSample.
     */
    public void startThreadInspection() {
        synchronized (statsLock) {
            inspectionEnabled = true;
            updateContentionMonitoring();
            updateCpuMonitoring();
        }
    }
    
    /**
     * With inspectionEnabled false, both updates discard their calculators and the inspection
     * getters return null from now on.
     */
    public void endThreadInspection() {
        synchronized (statsLock) {
            inspectionEnabled = false;
            updateContentionMonitoring();
            updateCpuMonitoring();
        }
    }
    
    public Long getAvgBlocksCount() {
        synchronized (statsLock) {
            if (contentionInspecting) {
                return blockCountStats.rate();     
            }else {
                return null;  
            }
        }
    }
    
    public Long getAvgBlockedTime() {
        // Limit the maximum value to one sec.
        synchronized (statsLock) {
            // Null while contention inspection is off; otherwise e.g. a computed rate of 1500 is
            // reported as 1000, while 420 passes unchanged.
            if (contentionInspecting) {
                long ms = blockedTimeStats.rate();
                return ms <= 1000L ? ms : 1000L; 
            }else {
                return null; 
            }
        }
    }
    
    public Long getAvgCPUTime() {
        // Limit the maximum value to one sec.
        synchronized (statsLock) {
            // Null while CPU inspection is off; the same 1000 cap applies to the millisecond CPU
            // rate.
            if (cpuInspecting) {
                long ms = cpuTimeStats.rate();
                return ms <= 1000L ? ms : 1000L;     
            }else {
                return null; 
            }  
        }
    }
    
    //------------------------------------------------------------------------------------
    // Accessors
    //------------------------------------------------------------------------------------
    
    static MonotonicSampler queueOf(ThreadPool thePool) {
        // Gives other classes in this package access to the private queue sampler.
        return thePool.queue;
    }
}
