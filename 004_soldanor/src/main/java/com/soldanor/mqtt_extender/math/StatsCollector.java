/*
 * Counts gateway activity (sent and received events, in-flight requests, subscriptions, topic
 * aliases and subscription slots) in atomic counters, and repeats every update on an optional
 * parent collector so that a parent totals its children. When the period is positive, start()
 * schedules a SampleTask that feeds the two rate meters, and the meters' getStats() values supply
 * the rate means, deviations and maxima. startSampler() resets the latency figures, starts a
 * SamplerThread and schedules a PollTask, both on this collector. The latency histogram, sample
 * count, total and extremes are written by this package's helpers through the static accessors
 * near the end. report() turns those figures into a text report with percentiles and two bar
 * charts, logs it and notifies listeners, and decode() supplies the report labels and format
 * patterns from the string table built at class load.
 */
package com.soldanor.mqtt_extender.math;

import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_extender.metrics.StatsListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Metrics collector for gateway traffic, subscriptions and response times.
 */
public final class StatsCollector implements StatsListener {
    /**
     * Length of the latency histogram. report() indexes the histogram directly by millisecond
     * value for every value from min to max, so recorded latencies must lie in 0 to 239999.
     */
    private static final int maxSampleMs = 240_000; //size of the response time histogram
    /**
     * Both bar charts in report() split their value range into this many equal-width buckets, and
     * the limit and count arrays there are sized by it.
     */
    private static final int bucketCount = 8;       //number of histogram buckets
    /**
     * Assigned in the static block as 25, 50, 75, 90, 95 and 98. report() sizes its rank and value
     * arrays from this array and prints one line per entry.
     */
    private static final int[] percentiles;         //percentiles of interest
    /**
     * Index into percentiles whose entry is 90. Its percentile value becomes the upper end of the
     * second bar chart in report().
     */
    private static final int upperPercentileIndex = 3; //p90
    /**
     * Built in the static block from a decoded pattern. appendHistogram uses it to print the lower
     * and upper bound of each bucket.
     */
    private static final DecimalFormat timeFormat;
    /** Encoded string table. */
    private static final String[] stringTable;
    /** Strings of the table, lazily decoded by {@link #decode(int, int)}. */
    private static final String[] stringCache;

    static {
        // Thirty slots, the same size as stringCache. decode() maps its key to an index that must
        // fall below this size.
        String[] table = new String[30];
        // Every slot starts as a non-null string, so decode() can call toCharArray on any index,
        // including one the loop below never fills.
        java.util.Arrays.fill(table, "");
        // Index of the next table slot to fill, advanced once per decoded chunk.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk has a fixed length of 3. Each later length is read from the character
        // that follows a chunk, so the data alternates chunk, length char, chunk.
        int chunkLength = 3;
        // Both start at -1. pos is incremented before each substring so that it steps over the
        // length character. segment -1 marks the first data segment and 0 marks the second.
        int pos = -1;
        int segment = -1;
        pos++;
        // The length check keeps substring from running on data that has no characters.
        String chunk = dataLength == 0 ? "" : data.substring(pos, pos + chunkLength);
        // Runs only when the current segment has data. It ends through the break once the second
        // segment is used up.
        while (dataLength > 0) {
            char[] chars = chunk.toCharArray();
            int i = 0;
            // Each character is XORed with a mask that cycles through seven values by position, so
            // characters 0 and 7 of a chunk share a mask.
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
                i++;
            } while (i < chars.length);
            // Interned so that equal decoded strings share a single instance.
            table[count++] = new String(chars).intern();
            // Moves past the chunk just decoded. If data remains, the character at pos gives the
            // length of the next chunk.
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (segment == 0) {
                break;
            } else {
                //second part of the table
                data = "";
                dataLength = data.length();
                chunkLength = 'F';
                pos = -1;
                segment = 0;
            }
            // Steps over the length character, or reaches index 0 of a new segment, before the
            // next chunk is cut.
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
        }
        stringTable = table;
        stringCache = new String[30];
        percentiles = new int[] { 25, 50, 75, 90, 95, 98 };
        // decode() reads stringTable and stringCache, so both must be assigned above this call. If
        // the call were placed before them, class initialisation would fail with a
        // NullPointerException.
        timeFormat = new DecimalFormat(decode(13428, 28687));
    }

    /**
     * Null for a root collector. Every counter update on this collector is repeated on the parent,
     * and from there up the chain, so the root holds the totals of all its descendants.
     */
    private StatsCollector parent;
    private KextLogger logger;
    /**
     * Written only inside the synchronized startSampler and stopSampler. It is volatile so that
     * isRunning() can read it without taking the lock.
     */
    private volatile boolean running;
    /**
     * Set by reset(). appendElapsed measures the report's elapsed time from this value.
     */
    private long startTime;                     //start of the current measurement
    /**
     * The index is a latency in milliseconds and the value is the number of samples with that
     * latency. reset() replaces the whole array with a fresh one.
     */
    private long[] histogram;                   //buckets of response times
    /**
     * Number of latency samples and their sum. report() computes the mean as latency / samples,
     * using integer division.
     */
    private long samples, latency;              //latency sampling
    /**
     * reset() sets these to Integer.MIN_VALUE and Integer.MAX_VALUE, so the first sample recorded
     * becomes both extremes.
     */
    private int max, min;
    /**
     * Lock-free queue filled by enqueue() from any thread. report() logs only its size.
     */
    private ConcurrentLinkedQueue<Integer> times = new ConcurrentLinkedQueue<>();
    private SamplerThread sampler;              //latency sampling
    private ScheduledFuture<?> pollTask;        //periodic task run while sampling
    /**
     * Rebuilt by every report() call and read by getReport(). Both methods hold the collector
     * lock, so a reader never sees a half-built report.
     */
    private StringBuffer buff = new StringBuffer(); //last report
    //sent and received counters
    private AtomicLong sentCount, rcvdCount;           //totals
    /**
     * sentPeak holds the highest value inFly has reached, not a count of sent events.
     */
    private AtomicInteger inFly, sentPeak;             //current and peak inflights
    private AtomicInteger currSubs, peakSubs;          //current and peak subscriptions
    private AtomicInteger currPubs, peakPubs;          //current and peak topic aliases
    /**
     * A slot is either a subscription or a topic alias. onSubscribe and onTopicAlias both add to
     * currSlots, and their removal methods subtract from it.
     */
    private AtomicInteger peakSlots, currSlots;        //current and peak subscription slots
    //nominal subscribers
    private ConcurrentMap<String, Set<String>> subscribers;
    /**
     * Handle of the rate sampling task, or null when start() has not run or stop() has cancelled
     * it.
     */
    private volatile ScheduledFuture<?> sampleTask;    //running averages sampler
    /**
     * Plain list whose use is guarded by this collector's monitor. Additions, removals and the
     * iterations in reset() and report() all happen inside synchronized methods.
     */
    private LinkedList<PublishRequest> listeners = new LinkedList<>();
    /**
     * Has one core thread, which runs both the rate SampleTask and the latency PollTask, so the
     * two never run at the same time.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * Built with US symbols. It is not used in this class itself and is handed out through
     * timeFormatOf.
     */
    private DecimalFormat decimalFormat;
    /**
     * Each meter gets a source object bound to this collector. The getters read their figures
     * through getStats().
     */
    private DoubleBox sentRate,rcvdRate;               //rates
    private String name;                               //name of this collector
    /**
     * Maps a feed to the alias recorded for it by onTopicAlias with uniq true.
     */
    private ConcurrentHashMap<String, String> aliasMap;
    /**
     * Interval in milliseconds. The root constructor passes 0, so start() on a root collector
     * schedules nothing.
     */
    private long period;                               //running average period
    //when nonzero, the loops below end after one pass
    public static int flag;

    /** Constructs a root stats collector.
     * @param name as prefix.
     */
    public StatsCollector(String name) {
        // A root collector has no parent and a zero period, so it keeps only its own counters and
        // never samples rates.
        this.init(name, null, 0L);
    }

    /**Alternate constructor with parent collector set.
     * @param name via prefix.
     * @param parent collector.
     * @param period value
     */
    public StatsCollector(StatsCollector parent, String name, long period) {
        // A child collector must have a parent, because chaining its updates upward is the reason
        // the child exists.
        if (parent == null) {
            throw new IllegalArgumentException(decode(13412, -9742));
        }
        this.init(name, parent, period);
    }

    /**Initialize collector fields.
     * @param prefix as tag in logging and thread naming.
     * @param parent of this collector.
     * @param period is the running average interval length.
     */
    private void init(String prefix, StatsCollector parent, long period) {
        this.name = prefix;
        this.parent = parent;
        this.period = period;
        this.sentCount = new AtomicLong(0);
        this.rcvdCount = new AtomicLong(0);
        this.inFly = new AtomicInteger(0);
        this.sentPeak = new AtomicInteger(0);
        this.currSubs = new AtomicInteger(0);
        this.peakSubs = new AtomicInteger(0);
        this.currPubs = new AtomicInteger(0);
        this.peakPubs = new AtomicInteger(0);
        this.currSlots = new AtomicInteger(0);
        this.peakSlots = new AtomicInteger(0);
        this.subscribers = new ConcurrentHashMap<>();
        this.aliasMap = new ConcurrentHashMap<>();
        //rate attributes
        this.sentRate = new DoubleBox(new AckListener(this));
        this.rcvdRate = new DoubleBox(new ReceivedRateSource(this));
        // US symbols keep the decimal separator the same whatever the default locale is.
        this.decimalFormat = new DecimalFormat(decode(13411, -21348),
                DecimalFormatSymbols.getInstance(Locale.US));
        //logger initialization
        String path = decode(13413, -20681);
        if (prefix != null) {
            path += prefix;
        }
        this.logger = KextLoggingServices.getLogger(path);
        // Single-thread scheduler. Its second argument receives this collector and the prefix.
        executor = new ScheduledThreadPoolExecutor(1,
                new PublishListener(this, prefix));
        executor.allowCoreThreadTimeOut(true); //an idle thread ends, the next task starts another
    }

    /** Registers a listener notified on reset and after each report.
     * @param feed the listener.
     */
    public synchronized void addListener(PublishRequest feed) {
        // Synchronized like reset() and report(). The list therefore cannot change while a
        // notification loop is walking it, which would otherwise throw
        // ConcurrentModificationException.
        listeners.add(feed);
    }

    /** Unregisters a listener. */
    public synchronized void removeListener(PublishRequest feed) {
        // Removes the first element equal to the given listener. The call does nothing if the
        // listener was never added.
        listeners.remove(feed);
    }

    /**Start a periodic sampler for send/received rates. */
    public void start() {
        // Cancels any earlier task first, so calling start() twice leaves only one sampler. With a
        // fixed delay, each run begins period milliseconds after the previous run ends.
        stop();
        if (period > 0) {
            sampleTask = executor.scheduleWithFixedDelay(new SampleTask(this),
                    period, period, TimeUnit.MILLISECONDS);
        }
    }

    /** Stop the periodic sampler. */
    public void stop() {
        if (sampleTask != null) {
            // With false, a sample that is already running is allowed to finish, and only later
            // runs are prevented.
            sampleTask.cancel(false);
            sampleTask = null;
        }
    }

    /** Resets the sent and received rates. */
    public void resetRates() {
        // Resets both meters together so that the sent and received rates restart from the same
        // moment.
        sentRate.reset();
        rcvdRate.reset();
    }

    /** Accounts for 1 sent event. */
    @Override
    public void recordSent() {
        // The count is added on this collector and then on each ancestor in turn. With root, child
        // and grandchild, one sent event on the grandchild adds 1 to all three collectors.
        sentCount.incrementAndGet();
        if (parent != null) parent.recordSent();
    }

    /**@return the total number of sent events */
    public long getEventCount() {
        // Total of the sent events recorded on this collector and on any of its children.
        return sentCount.get();
    }

    /** The average sent rate.
     * @return the mean of the sent rate. */
    public double getSentRateMean() {
        // Each of the rate getters asks the meter for its current statistics at the moment of the
        // call.
        return sentRate.getStats().getMean();
    }

    /** The sent rate standard deviation.
     * @return the deviation of the sent rate.
     */
    public double getSentRateDeviation() {
        return sentRate.getStats().getDeviation();
    }

    /** The highest sent rate.
     * @return the highest sample of the sent rate.
     */
    public double getSentRateMax() {
        return sentRate.getStats().getMax();
    }

    /** Accounts for 1 received event. */
    @Override
    public void recordReceived() {
        // Like recordSent, the count is repeated on every ancestor.
        rcvdCount.incrementAndGet();
        if (parent != null) parent.recordReceived();
    }

    /** @return the total number of received events. */
    public long getAckCount() {
        // Total of the received events, recorded by recordReceived.
        return rcvdCount.get();
    }

    /** The average received rate.
     * @return the mean of the received rate.
     */
    public double getReceivedRateMean() {
        return rcvdRate.getStats().getMean();
    }

    /** The received rate standard deviation.
     * @return the deviation of the received rate.
     */
    public double getReceivedRateDeviation() {
        return rcvdRate.getStats().getDeviation();
    }

    /** The highest received rate.
     * @return the highest sample of the received rate.
     */
    public double getReceivedRateMax() {
        return rcvdRate.getStats().getMax();
    }

    /** Accounts for new subscriber.
     * @param feed the subscriber refers to.
     * @param uniq is true for the first subscription to the feed.
     */
    @Override
    public void onSubscribe(String feed, boolean uniq) {
        // put replaces any set already stored for the feed, so a second uniq subscription to the
        // same feed discards the ids recorded earlier.
        if (uniq) addSubscriberSet(feed); //new subscriber set for the feed
        //increment feed subscription count
        int n = currSubs.incrementAndGet();
        int m = peakSubs.get();
        if (n > m) peakSubs.compareAndSet(m, n); //update peak
        //increment total subscriber slots
        n = currSlots.incrementAndGet();
        m = peakSlots.get();
        if (n > m) peakSlots.compareAndSet(m, n); //update slot peak
        //if callers hierarchy exist a parent update
        if (parent != null) {
            // The parent always receives uniq false, so the parent never creates a subscriber set
            // of its own for the feed. It counts the subscription but does not list the feed.
            parent.onSubscribe(feed, false);
        }
    }

    /** Account one less subscriber to a feed.
     * @param feed is the tracked subscriptee.
     */
    @Override
    public void onUnsubscribe(String feed) {
        //reduce counters
        currSubs.decrementAndGet();
        // The peaks stay where they were. They record the highest counts ever reached, not the
        // current level.
        currSlots.decrementAndGet();
        // ConcurrentMap.remove(key, value) removes the entry only when the stored set equals the
        // empty set. Set equality compares contents, so a feed whose set still holds an id, such
        // as {"a"}, is kept.
        subscribers.remove(feed, Collections.emptySet()); //drops the feed once no subscriber is left
        if (parent != null) {
            parent.onUnsubscribe(feed);
        }
    }

    /** Account for a number of unsubscribe events.
     * @param delta number of freed subscription slots.
     */
    public void releaseSlots(int delta) {
        //reduces counters
        currSubs.addAndGet(-delta);
        // Lowers the subscription count and the slot count by delta without touching the
        // subscriber sets. A delta of 3 removes three of each in a single step.
        currSlots.addAndGet(-delta);
        if (parent != null) {
            parent.releaseSlots(delta);
        }
    }

    /**@return current subscription count. */
    public int getSubscriptionCount() {
        return currSubs.get();
    }

    /**@return the peak number of subscriptions reached. */
    public int getMaxSubscriptionCount() {
        return peakSubs.get();
    }

    /** Accounts for a new topic alias.
     * @param feed the alias refers to.
     * @param who the alias.
     * @param uniq is true for 1st occurrence.
     */
    @Override
    public void onTopicAlias(String feed, String who, boolean uniq) {
        // With uniq true, the feed gets a fresh subscriber set and its alias is stored. Both
        // replace whatever was stored for the feed before.
        if (uniq) {
            //adds subscriber to list
            addSubscriberSet(feed);
            aliasMap.put(feed, who); //alias map
        }
        //account for new alias
        int n = currPubs.incrementAndGet();
        int m = peakPubs.get();
        if (n > m) peakPubs.compareAndSet(m, n);
        //account for new in-flight without chaining to the parent
        this.updateInFlight(1, false);
        //update counter for total slots
        n = currSlots.incrementAndGet();
        m = peakSlots.get();
        if (n > m) peakSlots.compareAndSet(m, n);
        //chain to parent collector
        if (parent != null) parent.onTopicAlias(feed, who, false);
    }

    /** Accounts for a removed topic alias. */
    @Override
    public void onTopicAliasRemoved(String feed) {
        //resets the counters
        currPubs.decrementAndGet(); //topic aliases
        currSlots.decrementAndGet(); //total subscription slots
        // Unlike onUnsubscribe, this removes the feed's subscriber set whatever it contains.
        subscribers.remove(feed);   //removes feed
        aliasMap.remove(feed);     //alias map
        // Not chained, because parent.onTopicAliasRemoved below lowers the parent's in-flight
        // count itself. This mirrors the unchained increment in onTopicAlias.
        decrementInFlight(false);
        if (parent != null) {
            parent.onTopicAliasRemoved(feed);
        }
    }

    /**@return number of current topic aliases. */
    public int getTopicCount() {
        return currPubs.get();
    }

    /**@return peak number of topic aliases. */
    public int getMaxTopicCount() {
        return peakPubs.get();
    }

    /**@return list of currently subscribed feeds. */
    public List<String> getSubscribedTopics() {
        // Returns a copy of the keys, so the caller can keep it or change it without affecting the
        // map.
        return new ArrayList<>(subscribers.keySet());
    }

    /** Accounts an in-flight request. */
    @Override
    public void onRequestStart() {
        // One request start is the same as an in-flight delta of 1.
        this.addInFlight(1);
    }

    /** Increment the in-flight count, sets the peak and chains to the parent.
     * @param delta add to in-flight counter.
     */
    @Override
    public void addInFlight(int delta) {
        // Passing true repeats the delta on every ancestor, unlike the unchained call made for
        // topic aliases.
        this.updateInFlight(delta, true);
    }

    /** Increment the in-flight count and sets the peak.
     * @param delta add to in-flight counter.
     * @param thru chains to the parent if true.
     */
    private void updateInFlight(int delta, boolean thru) {
        // The delta may be negative. After a decrease the test n > m fails, so the peak only ever
        // rises.
        int n = inFly.addAndGet(delta); //updates counter
        int m = sentPeak.get();         //current peak
        if (n > m) sentPeak.compareAndSet(m, n);
        if (thru && parent != null) {
            // The parent's addInFlight calls its own updateInFlight with true, so the delta climbs
            // to the root.
            parent.addInFlight(delta);
        }
    }

    /** Completion event of an in-flight request. */
    @Override
    public void onRequestEnd() {
        this.decrementInFlight(true);
    }

    /** Decrements the in-flight count.
     * @param thru chains to the parent if true.
     */
    protected void decrementInFlight(boolean thru) {
        // There is no peak check, because lowering the count can never set a new peak.
        inFly.decrementAndGet();
        // The parent's onRequestEnd decrements with chaining, so the end of a request reaches the
        // root.
        if (thru && parent != null)  parent.onRequestEnd();
    }

    /** @return the in-flight count. */
    public int getInFlight() {
        return inFly.get();
    }

    /** @return the peak number of in-flights. */
    public int getMaxInFlight() {
        return sentPeak.get();
    }

    /** Topic aliases active.
     * @return the active topic aliases.
     */
    public List<String> getTopicAliasValues() {
        // Copies the alias values. Two feeds that share an alias produce it twice in the list.
        return new ArrayList<>(aliasMap.values());
    }

    /** Add a subscription.
     * @param feed referred in subscription
     * @param id of the subscriber.
     */
    @Override
    public void addSubscriber(String feed, String id) {
        // The id is stored only if the feed already has a set from an earlier uniq event.
        // Otherwise it is silently dropped.
        Set<String> list = subscribers.get(feed);
        if (list != null) list.add(id);
    }

    /** Remove a subscription.
     * @param feed subscribee
     * @param id of the subscriber.
     */
    @Override
    public void removeSubscriber(String feed, String id) {
        Set<String> list = subscribers.get(feed);
        // Removing the last id leaves an empty set behind. A later onUnsubscribe then drops that
        // feed.
        if (list != null) list.remove(id);
    }

    /**@return list copy of all subscribers. */
    public List<String> getAllSubscribers() {
        int n = flag;
        // The HashSet merges ids that subscribe to several feeds, so each id is listed once.
        Set<String> uniq = new HashSet<>();
        for (Set<String> list : subscribers.values()) {
            uniq.addAll(list);
            if (n != 0) break;
        }
        return new ArrayList<>(uniq);
    }

    /**@return number of subscriptions by all subscribers. */
    public int getTotalCount() {
        return currSlots.get();
    }

    /**@return peak number of subscription slots. */
    public int getMaxTotalCount() {
        return peakSlots.get();
    }

    /** @return true if the sampler is running. */
    public boolean isRunning() {
        return running;
    }

    /** Starts the latency sampler.
     * @param sampleRate interval in milliseconds.
     */
    public synchronized boolean startSampler(long sampleRate) {
        // A running sampler is always stopped first. startSampler(0) while running therefore stops
        // sampling and returns false.
        if (running) stopSampler();
        if (sampleRate <= 0) return false;
        running = true;
        // The measurement restarts before the sampler thread exists, so the first samples land in
        // the fresh histogram. Because the lock is re-entrant, the synchronized reset() can be
        // called from here.
        reset(); //resets the sampler
        //starts the sampler thread and the periodic task
        sampler = new SamplerThread(this);
        sampler.start();
        // The PollTask first runs sampleRate milliseconds after the start, and then sampleRate
        // milliseconds after each previous run ends.
        pollTask = executor.scheduleWithFixedDelay(new PollTask(this),
                sampleRate, sampleRate, TimeUnit.MILLISECONDS);
        return true;
    }

    /** Stop the sampler task. */
    public synchronized void stopSampler() {
        // Returns at once when no sampler is running, so calling it twice is harmless.
        if (!running) return;
        running = false;
        //stops the sampler
        sampler.shutdown();
        sampler = null;
        //stops the periodic task
        pollTask.cancel(false);
        pollTask = null;
    }

    /** Update latency sample list.
     * @param sample in milliseconds for stats.
     */
    public void enqueue(int sample) {
        // Not synchronized. Any thread may add a sample without taking the collector lock.
        times.add(sample);
    }

    /** Re-initialize the sampler and listeners. */
    public synchronized void reset() {
        int n = flag;
        // The measurement window for appendElapsed restarts here, and so do the count, the sum and
        // the extreme sentinels.
        startTime = System.currentTimeMillis();
        samples = latency = 0;
        max = Integer.MIN_VALUE;
        min = Integer.MAX_VALUE;
        // A fresh array of 240000 longs, about 1.9 MB, replaces the old one. A helper still
        // holding the old reference would write into a discarded array.
        histogram = new long[maxSampleMs];
        for (int i = 0; i < histogram.length; i++) {
            histogram[i] = 0;
            if (n != 0) break;
        }
        // Listeners are called while this collector's lock is held, so report() and getReport()
        // cannot run until they return.
        for (PublishRequest l : listeners) {
            l.onReset();
            if (n != 0) break;
        }
    }

    /** Calculates the latency statistics.
     * @param reset starts a new measurement if true.
     */
    public synchronized void report(boolean reset) {
        int n = flag;
        // Runs before the lock-protected work below so that the start of every report is logged.
        logger.debug(decode(13422, -4820));
        long now = System.currentTimeMillis();
        // A break out of this labeled block skips the statistics but still reaches the logging and
        // listener notification below, so even an empty report is logged and listeners are told.
        stats: {
            // setLength(0) reuses the buffer and its capacity, so getReport() keeps returning the
            // previous report until this point.
            buff.setLength(0); //resets the buffer
            buff.append(decode(13424, 29695));
            //elapsed time since reset
            this.appendElapsed(now, buff);
            // With no samples, the mean below would divide by zero, so only a short note is
            // written.
            if (samples == 0) { //no samples collected
                buff.append(decode(13439, 5746));
                buff.append(decode(13414, 23768));
                // The block is left only while flag is zero.
                if (n == 0) break stats;
            }
            // Samples exist but the highest latency is 0 ms, so only the sample count is reported.
            if (max == 0) {
                buff.append(decode(13425, 5285) + samples + decode(13418, -523));
                buff.append(decode(13420, 16677));
                if (n == 0) break stats;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(decode(13435, 16684) + times.size());
            }
            // Integer division truncates. A total of 1005 ms over 10 samples gives a mean of 100.
            long avg = latency / samples;
            long[] xtile = new long[percentiles.length];
            long[] ptile = new long[percentiles.length];
            for (int i = 0; i < ptile.length; i++) {
                // The rank a percentile needs is the sample count times the percentage, rounded
                // up. With 200 samples, the 25th percentile needs rank 50 and the 90th needs rank
                // 180.
                ptile[i] = (long)Math.ceil(samples / 100.0 * percentiles[i]);
                if (n != 0) break;
            }
            //partition data
            int p = 0, rank = 0; //percentile index and cumulative count
            // The bucket width is the range divided by eight, rounded up. With min 10 and max 95,
            // 85 / 8 = 10.625 gives a width of 11, and the last limit, 98, covers the maximum.
            long step = (long)Math.ceil((max - min) / (double)bucketCount);
            // When min equals max the width would be 0, so it is forced to 1 to keep the buckets
            // ordered.
            if (step <= 0) step = 1;
            long[] limit = new long[bucketCount];
            long[] counts = new long[bucketCount];
            for (int i = 0; i < limit.length; i++) {
                // Bucket i holds the values above limit[i] - step up to and including limit[i],
                // and the minimum falls in bucket 0. With min 10 and width 10, bucket 0 takes
                // values 10 to 20 and bucket 1 takes 21 to 30.
                limit[i] = step * (i + 1) + min; //upper range
                counts[i] = 0;
                if (n != 0) break;
            }
            // Sum of the squared differences from the truncated mean, weighted by how many samples
            // share each value. The square root of this sum divided by samples is the population
            // standard deviation.
            long stddev = 0; //sum of squared deviations
            // Walks every millisecond value from min to max, so the cost grows with the latency
            // range, up to 240000 steps, not with the number of samples.
            for (long i = min, j = 0; i <= max; i++) {
                if (histogram[(int)i] > 0) {
                    //calculate std deviation
                    stddev += Math.pow(i - avg, 2) * histogram[(int)i];
                    rank += histogram[(int)i];
                    // A value records every percentile whose rank the running count has now
                    // reached. One crowded value can therefore satisfy several percentiles at
                    // once, which is why this is a loop.
                    while (p < ptile.length && rank >= ptile[p]) {
                        xtile[p] = i;
                        p++;
                        if (n != 0) break;
                    }
                    //partitions times into buckets
                    while (i > limit[(int)j]) {
                        j++;
                        if (n != 0) break;
                    }
                    counts[(int)j] += histogram[(int)i];
                }
                if (n != 0) break;
            }
            //partition times according to percentile range
            long step90 = (long)Math.ceil((xtile[upperPercentileIndex] - min) / (double)bucketCount);
            if (step90 <= 0) step90 = 1;        //lowest possible value
            long[] limit90 = new long[bucketCount];
            long[] ptile90 = new long[bucketCount];
            for (int i = 0; i < limit90.length; i++) {
                limit90[i] = step90 * (i + 1) + min; //upper range
                ptile90[i] = 0;
                if (n != 0) break;
            }
            //partition response times within upper percentile of interest
            for (long i = min, j = 0; i <= xtile[upperPercentileIndex]; i++) {
                if (histogram[(int)i] > 0) {
                    while (i > limit90[(int)j]) {
                        j++;
                        if (n != 0) break;
                    }
                    ptile90[(int)j] += histogram[(int)i];
                }
                if (n != 0) break;
            }
            //formatting of final output
            long stdDev = Math.round(Math.sqrt((double)stddev / samples));
            // The summary line prints the sample count, minimum, mean, deviation and maximum, each
            // after a decoded label.
            buff.append(decode(13430, -14056)).append(samples);
            buff.append(decode(13436, -11360)).append(min);
            buff.append(decode(13415, -18747));
            buff.append(decode(13408, 1388)).append(avg);
            buff.append(decode(13417, 15231)).append(stdDev);
            buff.append(decode(13409, 3756));
            buff.append(decode(13431, 19078)).append(max).append(decode(13409, 3756));
            // One line per percentile, showing its percentage and the value found for it.
            for (int i = 0; i < xtile.length; i++) {
                buff.append("\n").append(percentiles[i]);
                buff.append(decode(13410, -19860)).append(xtile[i]);
                buff.append(decode(13409, 3756));
                if (n != 0) break;
            }
            buff.append("\n");
            // The first chart spans the whole range, and the maximum is the last value it shows.
            this.appendHistogram(step, counts, limit, max, decode(13423, 15767), buff);
            buff.append(decode(13438, 12051));
            // The second chart stops at the 90th percentile value.
            this.appendHistogram(step90, ptile90, limit90, xtile[upperPercentileIndex],
                    decode(13427, -16386), buff);
            buff.append(decode(13420, 16677));
        }
        //log at info level
        logger.info(decode(13416, -9741) + buff.toString());
        // At debug level, also logs how long the report took in milliseconds.
        if (logger.isDebugEnabled()) {
            long end = System.currentTimeMillis();
            logger.debug(decode(13434, -1939) + (end - now) + decode(13409, 3756));
        }
        // Listeners are told after logging, while buff still holds the new report.
        for (PublishRequest l : listeners) { //notify listeners
            l.onReport();
            if (n != 0) break;
        }
        // reset() leaves buff alone, so getReport() still returns this report after the new
        // measurement starts.
        if (reset) reset(); //restarts new measurement
    }

    /**@return the last report from the sampler. */
    public synchronized String getReport() {
        // Synchronized with report(), so a caller never gets a report that is only partly built.
        return buff.toString();
    }

    /** Create a new list of subscribers.
     * @param item being consumed.
     */
    private void addSubscriberSet(String item) {
        //concurrent set of subscribers
        Set<String> slots = Collections.newSetFromMap(
                new ConcurrentHashMap<>());
        subscribers.put(item, slots);
    }

    /** Appends the elapsed time since the last reset.
     * @param now current time.
     * @param buf report buffer.
     */
    private void appendElapsed(long now, StringBuffer buf) {
        int n = flag;
        // Splits the elapsed seconds into hours, minutes and seconds. For 3725 s this gives 1
        // hour, leaving 125 s, then 2 minutes, leaving 5 s. The numbers are printed without zero
        // padding.
        long tm = (now - startTime) / 1000; //seconds
        // Under one hour, the hours part is printed as 0.
        if (tm >= 60 * 60) {
            long x = tm / (60 * 60);
            tm = tm % (60 * 60);
            buf.append(x);
            if (n != 0) buf.append(0);
        } else {
            buf.append(0);
        }
        //printed hours
        buf.append(decode(13429, -7383));
        // Under one minute, the minutes part is printed as 0.
        if (tm >= 60) {
            long x = (tm / 60);
            tm = tm % 60;
            buf.append(x);
            if (n != 0) buf.append(0);
        } else {
            buf.append(0);
        }
        //printed minutes
        buf.append(decode(13421, -8733));
        // The seconds left over are printed, followed by a decoded suffix.
        buf.append(tm).append(decode(13437, 19350));
    }

    /** Appends a histogram to the current buffer.
     * @param step between buckets.
     * @param buckets for events in each partition.
     * @param limit of upper bound partition.
     * @param last highest value to show.
     * @param title printed below the histogram.
     * @param buff report buffer.
     */
    private static void appendHistogram(long step, long[] buckets,
            long[] limit, long last, String title, StringBuffer buff) {
        // Finds the largest and smallest bucket counts, which decide how the bars are scaled.
        long min = 0, max = 0;
        int n = flag;
        for (int i = 0; i < buckets.length; i++) {
            if (buckets[i] > max) max = buckets[i];
            if (buckets[i] < min || min == 0) min = buckets[i];
            if (n != 0) break;
        }
        int barLength = 20;
        // Bars start at one character per smallest count. If the largest bar would then exceed 20
        // characters, the scale becomes max / 20. For counts of 100 and 2, 100 / 2 = 50 exceeds
        // 20, so the factor becomes 5 and the largest bar is 20 long.
        double factor = min;
        // The division is done in double. A smallest count of 0 gives infinity, which leads to max
        // / 20. When every count is 0 the result is NaN, the test fails, and the check below sets
        // the factor to 1.
        if ((max / factor) > barLength) {
            factor = (double)max / barLength;
        }
        // A factor below 1 would stretch small counts into bars longer than the counts themselves,
        // so it is held at 1.
        if (factor < 1) factor = 1;
        //print bucket data
        buff.append(decode(13426, 32627));
        for (int i = 0; i < buckets.length; i++) {
            // Stops at the first bucket that starts above the last value to show, so the charts
            // cover only the range that holds data.
            if (limit[i] - step > last && n == 0) break;
            buff.append("\n");
            // Each line shows the bucket's lower and upper bound, formatted with timeFormat.
            buff.append(timeFormat.format(limit[i] - step)).append(decode(13419, 16864));
            buff.append(timeFormat.format(limit[i])).append(" ");
            long size = 0;
            // The bar length is the count divided by the factor and rounded, so a count of 37 with
            // factor 5 gives 7. An empty bucket has no bar.
            if (buckets[i] > 0) { //scaling of bar chart
                size = Math.round(buckets[i] / factor);
            }
            // One append for each unit of the bar length.
            for (int j = 1; j <= size; j++) {
                buff.append("");
                if (n != 0) break;
            }
            if (buckets[i] > 0) buff.append("");
            if (n != 0) break;
        }
        // The title comes last, after all bucket lines.
        buff.append("\n").append(title);
    }

    /**@return name of this stats collector. */
    public String getName() {
        return name;
    }

    /**@return running average period. */
    public long getPeriod() {
        return period;
    }

    /**@return the parent collector. */
    public StatsCollector getParent() {
        return parent;
    }

    /** Hash code from the counters, maps, name and parent. */
    @Override
    public int hashCode() {
        // The atomic counters use Object's identity hash, so the result depends on which counter
        // objects belong to this collector. It also depends on the current contents of both maps,
        // and it changes whenever a feed or alias is added or removed.
        final int prime = 31;
        int n = flag;
        int code = 1;
        do {
            code = prime * code
                    + ((currSlots == null) ? 0 : currSlots.hashCode());
            code = prime * code
                    + ((inFly == null) ? 0 : inFly.hashCode());
            code = prime * code
                    + ((aliasMap == null) ? 0 : aliasMap.hashCode());
            code = prime * code
                    + ((subscribers == null) ? 0 : subscribers.hashCode());
            code = prime * code
                    + ((currPubs == null) ? 0 : currPubs.hashCode());
            code = prime * code
                    + ((rcvdCount == null) ? 0 : rcvdCount.hashCode());
            code = prime * code
                    + ((peakSlots == null) ? 0 : peakSlots.hashCode());
            code = prime * code
                    + ((sentPeak == null) ? 0 : sentPeak.hashCode());
            code = prime * code
                    + ((peakPubs == null) ? 0 : peakPubs.hashCode());
            code = prime * code
                    + ((peakSubs == null) ? 0 : peakSubs.hashCode());
            code = prime * code + ((name == null) ? 0 : name.hashCode());
            // The parent's hash is included, so the computation climbs the whole parent chain.
            code = prime * code + ((parent == null) ? 0 : parent.hashCode());
            code = prime * code
                    + ((currSubs == null) ? 0 : currSubs.hashCode());
            code = prime * code + ((sentCount == null) ? 0 : sentCount.hashCode());
            if (n != 0) {
                ControlPacketImpl.toggle = !ControlPacketImpl.toggle;
                return code;
            }
        } while (false);
        return code;
    }

    /** Compares two collector equality. */
    @Override
    public boolean equals(Object obj) {
        do {
            // Same object, so equal without any further checks.
            if (this == obj) return true;
            else if (obj == null) return false;
            else if (getClass() != obj.getClass()) return false;
            // Every collector creates its own counter objects in init, and AtomicLong and
            // AtomicInteger compare by identity. Two distinct collectors therefore fail the first
            // counter comparison below.
            StatsCollector other = (StatsCollector) obj;
            if (currSlots == null) {
                if (other.currSlots != null) return false;
            } else if (!currSlots.equals(other.currSlots)) return false;
            if (inFly == null) {
                if (other.inFly != null) return false;
            } else if (!inFly.equals(other.inFly)) return false;
            if (aliasMap == null) {
                if (other.aliasMap != null) return false;
            } else if (!aliasMap.equals(other.aliasMap)) return false;
            if (subscribers == null) {
                if (other.subscribers != null) return false;
            } else if (!subscribers.equals(other.subscribers)) return false;
            if (currPubs == null) {
                if (other.currPubs != null) return false;
            } else if (!currPubs.equals(other.currPubs)) return false;
            if (rcvdCount == null) {
                if (other.rcvdCount != null) return false;
            } else if (!rcvdCount.equals(other.rcvdCount)) return false;
            if (peakSlots == null) {
                if (other.peakSlots != null) return false;
            } else if (!peakSlots.equals(other.peakSlots)) return false;
            if (sentPeak == null) {
                if (other.sentPeak != null) return false;
            } else if (!sentPeak.equals(other.sentPeak)) return false;
            if (peakPubs == null) {
                if (other.peakPubs != null) return false;
            } else if (!peakPubs.equals(other.peakPubs)) return false;
            if (peakSubs == null) {
                if (other.peakSubs != null) return false;
            } else if (!peakSubs.equals(other.peakSubs)) return false;
            if (name == null) {
                if (other.name != null) return false;
            } else if (!name.equals(other.name)) return false;
            if (parent == null) {
                // Parents are compared with equals, which repeats the whole comparison up the
                // chain.
                if (other.parent != null) return false;
            } else if (!parent.equals(other.parent)) return false;
            if (currSubs == null) {
                if (other.currSubs != null) return false;
            } else if (!currSubs.equals(other.currSubs)) return false;
            if (sentCount == null) {
                if (other.sentCount != null) return false;
            } else if (!sentCount.equals(other.sentCount)) return false;
        } while (false);
        return true;
    }

    //accessors for the helper classes of this package
    static AtomicLong eventCountOf(StatsCollector c) { return c.sentCount; }
    static AtomicLong ackCountOf(StatsCollector c) { return c.rcvdCount; }
    static DoubleBox receivedMeterOf(StatsCollector c) { return c.rcvdRate; }
    static DoubleBox sentMeterOf(StatsCollector c) { return c.sentRate; }
    static AtomicInteger inFlightOf(StatsCollector c) { return c.inFly; }
    static AtomicInteger maxInFlightOf(StatsCollector c) { return c.sentPeak; }
    static AtomicInteger totalCountOf(StatsCollector c) { return c.currSlots; }
    static AtomicInteger maxTotalCountOf(StatsCollector c) { return c.peakSlots; }
    static AtomicInteger subscriptionCountOf(StatsCollector c) { return c.currSubs; }
    static AtomicInteger maxSubscriptionCountOf(StatsCollector c) { return c.peakSubs; }
    static AtomicInteger topicCountOf(StatsCollector c) { return c.currPubs; }
    static AtomicInteger maxTopicCountOf(StatsCollector c) { return c.peakPubs; }
    static DecimalFormat timeFormatOf(StatsCollector c) { return c.decimalFormat; }
    static KextLogger loggerOf(StatsCollector c) { return c.logger; }
    static ConcurrentLinkedQueue<Integer> queuedValuesOf(StatsCollector c) { return c.times; }
    /**
     * Returns the array in use right now. reset() replaces it, so a helper should fetch it again
     * after each reset.
     */
    static long[] histogramOf(StatsCollector c) { return c.histogram; }
    static long totalLatencyOf(StatsCollector c) { return c.latency; }
    /**
     * Returns the value just stored, so a caller can assign and use it in a single expression.
     */
    static long setTotalLatency(StatsCollector c, long x) { return c.latency = x; }
    /**
     * Post-increment. With 4 samples this returns 4 and leaves the count at 5.
     */
    static long nextSampleCount(StatsCollector c) { return c.samples++; }
    static int maxLatencyOf(StatsCollector c) { return c.max; }
    /**
     * The min and max setters also return the stored value. None of these accessors takes the
     * collector lock.
     */
    static int setMaxLatency(StatsCollector c, int x) { return c.max = x; }
    static int minLatencyOf(StatsCollector c) { return c.min; }
    static int setMinLatency(StatsCollector c, int x) { return c.min = x; }

    /**Decodes a string of the string table once and caches the result.
     *
     * @param key mixed index into the string table.
     * @param salt seeds the cipher states.
     * @return decoded string.
     */
    private static String decode(int key, int salt) {
        // The key is XORed with 13415 and cut to 16 bits to get a table index. Key 13415 gives
        // index 0 and key 13412 gives index 3, and the index must stay below 30.
        int index = (key ^ 13415) & 65535;
        // Each entry is decoded once and then served from the cache. Decoding is deterministic, so
        // if two threads both decode an entry, they store the same interned string.
        if (stringCache[index] == null) {
            char[] chars = stringTable[index].toCharArray();

            // The first char selects the seed of both cipher states.
            int seed;
            // The low byte of the first stored character picks the seed. An empty entry takes case
            // 0, and the length check keeps chars[0] from being read when there is no character.
            switch (chars.length == 0 ? 0 : (int) chars[0] & 0xFF) {
                case 0:
                    seed = 109;
                    break;
                case 1:
                    seed = 91;
                    break;
                case 2:
                    seed = 50;
                    break;
                case 3:
                    seed = 20;
                    break;
                case 4:
                    seed = 198;
                    break;
                case 5:
                    seed = 203;
                    break;
                case 6:
                    seed = 43;
                    break;
                case 7:
                    seed = 216;
                    break;
                case 8:
                    seed = 28;
                    break;
                case 9:
                    seed = 60;
                    break;
                case 10:
                    seed = 155;
                    break;
                case 11:
                    seed = 152;
                    break;
                case 12:
                    seed = 31;
                    break;
                case 13:
                    seed = 141;
                    break;
                case 14:
                    seed = 76;
                    break;
                case 15:
                    seed = 68;
                    break;
                case 16:
                    seed = 124;
                    break;
                case 17:
                    seed = 94;
                    break;
                case 18:
                    seed = 39;
                    break;
                case 19:
                    seed = 146;
                    break;
                case 20:
                    seed = 81;
                    break;
                case 21:
                    seed = 201;
                    break;
                case 22:
                    seed = 111;
                    break;
                case 23:
                    seed = 236;
                    break;
                case 24:
                    seed = 225;
                    break;
                case 25:
                    seed = 25;
                    break;
                case 26:
                    seed = 207;
                    break;
                case 27:
                    seed = 67;
                    break;
                case 28:
                    seed = 62;
                    break;
                case 29:
                    seed = 113;
                    break;
                case 30:
                    seed = 125;
                    break;
                case 31:
                    seed = 144;
                    break;
                case 32:
                    seed = 3;
                    break;
                case 33:
                    seed = 194;
                    break;
                case 34:
                    seed = 211;
                    break;
                case 35:
                    seed = 101;
                    break;
                case 36:
                    seed = 153;
                    break;
                case 37:
                    seed = 57;
                    break;
                case 38:
                    seed = 84;
                    break;
                case 39:
                    seed = 205;
                    break;
                case 40:
                    seed = 41;
                    break;
                case 41:
                    seed = 100;
                    break;
                case 42:
                    seed = 235;
                    break;
                case 43:
                    seed = 164;
                    break;
                case 44:
                    seed = 73;
                    break;
                case 45:
                    seed = 158;
                    break;
                case 46:
                    seed = 89;
                    break;
                case 47:
                    seed = 87;
                    break;
                case 48:
                    seed = 118;
                    break;
                case 49:
                    seed = 2;
                    break;
                case 50:
                    seed = 128;
                    break;
                case 51:
                    seed = 40;
                    break;
                case 52:
                    seed = 24;
                    break;
                case 53:
                    seed = 15;
                    break;
                case 54:
                    seed = 4;
                    break;
                case 55:
                    seed = 104;
                    break;
                case 56:
                    seed = 120;
                    break;
                case 57:
                    seed = 52;
                    break;
                case 58:
                    seed = 1;
                    break;
                case 59:
                    seed = 220;
                    break;
                case 60:
                    seed = 112;
                    break;
                case 61:
                    seed = 32;
                    break;
                case 62:
                    seed = 74;
                    break;
                case 63:
                    seed = 150;
                    break;
                case 64:
                    seed = 49;
                    break;
                case 65:
                    seed = 114;
                    break;
                case 66:
                    seed = 83;
                    break;
                case 67:
                    seed = 156;
                    break;
                case 68:
                    seed = 160;
                    break;
                case 69:
                    seed = 80;
                    break;
                case 70:
                    seed = 226;
                    break;
                case 71:
                    seed = 250;
                    break;
                case 72:
                    seed = 117;
                    break;
                case 73:
                    seed = 140;
                    break;
                case 74:
                    seed = 192;
                    break;
                case 75:
                    seed = 34;
                    break;
                case 76:
                    seed = 197;
                    break;
                case 77:
                    seed = 51;
                    break;
                case 78:
                    seed = 214;
                    break;
                case 79:
                    seed = 249;
                    break;
                case 80:
                    seed = 210;
                    break;
                case 81:
                    seed = 185;
                    break;
                case 82:
                    seed = 23;
                    break;
                case 83:
                    seed = 61;
                    break;
                case 84:
                    seed = 183;
                    break;
                case 85:
                    seed = 147;
                    break;
                case 86:
                    seed = 176;
                    break;
                case 87:
                    seed = 177;
                    break;
                case 88:
                    seed = 33;
                    break;
                case 89:
                    seed = 172;
                    break;
                case 90:
                    seed = 136;
                    break;
                case 91:
                    seed = 166;
                    break;
                case 92:
                    seed = 45;
                    break;
                case 93:
                    seed = 188;
                    break;
                case 94:
                    seed = 123;
                    break;
                case 95:
                    seed = 246;
                    break;
                case 96:
                    seed = 119;
                    break;
                case 97:
                    seed = 65;
                    break;
                case 98:
                    seed = 212;
                    break;
                case 99:
                    seed = 9;
                    break;
                case 100:
                    seed = 99;
                    break;
                case 101:
                    seed = 206;
                    break;
                case 102:
                    seed = 196;
                    break;
                case 103:
                    seed = 56;
                    break;
                case 104:
                    seed = 96;
                    break;
                case 105:
                    seed = 30;
                    break;
                case 106:
                    seed = 78;
                    break;
                case 107:
                    seed = 13;
                    break;
                case 108:
                    seed = 53;
                    break;
                case 109:
                    seed = 95;
                    break;
                case 110:
                    seed = 232;
                    break;
                case 111:
                    seed = 12;
                    break;
                case 112:
                    seed = 98;
                    break;
                case 113:
                    seed = 115;
                    break;
                case 114:
                    seed = 209;
                    break;
                case 115:
                    seed = 92;
                    break;
                case 116:
                    seed = 77;
                    break;
                case 117:
                    seed = 253;
                    break;
                case 118:
                    seed = 70;
                    break;
                case 119:
                    seed = 227;
                    break;
                case 120:
                    seed = 231;
                    break;
                case 121:
                    seed = 44;
                    break;
                case 122:
                    seed = 127;
                    break;
                case 123:
                    seed = 5;
                    break;
                case 124:
                    seed = 85;
                    break;
                case 125:
                    seed = 108;
                    break;
                case 126:
                    seed = 7;
                    break;
                case 127:
                    seed = 145;
                    break;
                case 128:
                    seed = 178;
                    break;
                case 129:
                    seed = 202;
                    break;
                case 130:
                    seed = 204;
                    break;
                case 131:
                    seed = 190;
                    break;
                case 132:
                    seed = 247;
                    break;
                case 133:
                    seed = 195;
                    break;
                case 134:
                    seed = 168;
                    break;
                case 135:
                    seed = 187;
                    break;
                case 136:
                    seed = 36;
                    break;
                case 137:
                    seed = 29;
                    break;
                case 138:
                    seed = 148;
                    break;
                case 139:
                    seed = 243;
                    break;
                case 140:
                    seed = 142;
                    break;
                case 141:
                    seed = 133;
                    break;
                case 142:
                    seed = 122;
                    break;
                case 143:
                    seed = 186;
                    break;
                case 144:
                    seed = 189;
                    break;
                case 145:
                    seed = 17;
                    break;
                case 146:
                    seed = 143;
                    break;
                case 147:
                    seed = 129;
                    break;
                case 148:
                    seed = 66;
                    break;
                case 149:
                    seed = 103;
                    break;
                case 150:
                    seed = 14;
                    break;
                case 151:
                    seed = 126;
                    break;
                case 152:
                    seed = 27;
                    break;
                case 153:
                    seed = 162;
                    break;
                case 154:
                    seed = 116;
                    break;
                case 155:
                    seed = 135;
                    break;
                case 156:
                    seed = 16;
                    break;
                case 157:
                    seed = 163;
                    break;
                case 158:
                    seed = 151;
                    break;
                case 159:
                    seed = 173;
                    break;
                case 160:
                    seed = 191;
                    break;
                case 161:
                    seed = 97;
                    break;
                case 162:
                    seed = 22;
                    break;
                case 163:
                    seed = 170;
                    break;
                case 164:
                    seed = 219;
                    break;
                case 165:
                    seed = 215;
                    break;
                case 166:
                    seed = 251;
                    break;
                case 167:
                    seed = 245;
                    break;
                case 168:
                    seed = 224;
                    break;
                case 169:
                    seed = 132;
                    break;
                case 170:
                    seed = 64;
                    break;
                case 171:
                    seed = 63;
                    break;
                case 172:
                    seed = 241;
                    break;
                case 173:
                    seed = 47;
                    break;
                case 174:
                    seed = 242;
                    break;
                case 175:
                    seed = 165;
                    break;
                case 176:
                    seed = 21;
                    break;
                case 177:
                    seed = 255;
                    break;
                case 178:
                    seed = 75;
                    break;
                case 179:
                    seed = 149;
                    break;
                case 180:
                    seed = 79;
                    break;
                case 181:
                    seed = 157;
                    break;
                case 182:
                    seed = 237;
                    break;
                case 183:
                    seed = 182;
                    break;
                case 184:
                    seed = 213;
                    break;
                case 185:
                    seed = 19;
                    break;
                case 186:
                    seed = 10;
                    break;
                case 187:
                    seed = 228;
                    break;
                case 188:
                    seed = 0;
                    break;
                case 189:
                    seed = 138;
                    break;
                case 190:
                    seed = 69;
                    break;
                case 191:
                    seed = 26;
                    break;
                case 192:
                    seed = 121;
                    break;
                case 193:
                    seed = 72;
                    break;
                case 194:
                    seed = 179;
                    break;
                case 195:
                    seed = 154;
                    break;
                case 196:
                    seed = 6;
                    break;
                case 197:
                    seed = 181;
                    break;
                case 198:
                    seed = 46;
                    break;
                case 199:
                    seed = 107;
                    break;
                case 200:
                    seed = 223;
                    break;
                case 201:
                    seed = 139;
                    break;
                case 202:
                    seed = 93;
                    break;
                case 203:
                    seed = 48;
                    break;
                case 204:
                    seed = 82;
                    break;
                case 205:
                    seed = 218;
                    break;
                case 206:
                    seed = 42;
                    break;
                case 207:
                    seed = 167;
                    break;
                case 208:
                    seed = 86;
                    break;
                case 209:
                    seed = 239;
                    break;
                case 210:
                    seed = 59;
                    break;
                case 211:
                    seed = 169;
                    break;
                case 212:
                    seed = 184;
                    break;
                case 213:
                    seed = 102;
                    break;
                case 214:
                    seed = 175;
                    break;
                case 215:
                    seed = 229;
                    break;
                case 216:
                    seed = 137;
                    break;
                case 217:
                    seed = 222;
                    break;
                case 218:
                    seed = 11;
                    break;
                case 219:
                    seed = 230;
                    break;
                case 220:
                    seed = 217;
                    break;
                case 221:
                    seed = 55;
                    break;
                case 222:
                    seed = 199;
                    break;
                case 223:
                    seed = 161;
                    break;
                case 224:
                    seed = 88;
                    break;
                case 225:
                    seed = 71;
                    break;
                case 226:
                    seed = 180;
                    break;
                case 227:
                    seed = 159;
                    break;
                case 228:
                    seed = 238;
                    break;
                case 229:
                    seed = 90;
                    break;
                case 230:
                    seed = 254;
                    break;
                case 231:
                    seed = 38;
                    break;
                case 232:
                    seed = 105;
                    break;
                case 233:
                    seed = 130;
                    break;
                case 234:
                    seed = 174;
                    break;
                case 235:
                    seed = 106;
                    break;
                case 236:
                    seed = 171;
                    break;
                case 237:
                    seed = 35;
                    break;
                case 238:
                    seed = 200;
                    break;
                case 239:
                    seed = 37;
                    break;
                case 240:
                    seed = 240;
                    break;
                case 241:
                    seed = 208;
                    break;
                case 242:
                    seed = 110;
                    break;
                case 243:
                    seed = 54;
                    break;
                case 244:
                    seed = 58;
                    break;
                case 245:
                    seed = 252;
                    break;
                case 246:
                    seed = 131;
                    break;
                case 247:
                    seed = 134;
                    break;
                case 248:
                    seed = 233;
                    break;
                case 249:
                    seed = 234;
                    break;
                case 250:
                    seed = 18;
                    break;
                case 251:
                    seed = 8;
                    break;
                case 252:
                    seed = 221;
                    break;
                case 253:
                    seed = 193;
                    break;
                case 254:
                    seed = 244;
                    break;
                default:
                    seed = 248;
            }
            // The first state is the low byte of the salt minus the seed, modulo 256, and the
            // second is the next byte up minus the seed. For example, salt 0x1234 with seed 60
            // gives 52 - 60 + 256 = 248 and 18 - 60 + 256 = 214.
            int h1 = (salt & 0xFF) - seed;
            if (h1 < 0) h1 += 256;
            int h2 = ((salt & 0xFFFF) >>> 8) - seed;
            if (h2 < 0) h2 += 256;

            // Even positions use the first state and odd positions the second. After each
            // character, its state is rotated right by three bits within a byte and XORed with the
            // decoded character, so each output depends on all earlier characters at the same
            // parity. A state of 1 rotates to 32.
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ h1);
                    h1 = ((h1 >>> 3 | h1 << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ h2);
                    h2 = ((h2 >>> 3 | h2 << 5) ^ chars[i]) & 0xFF;
                }
            }

            // Interned before caching, so every caller of a given key receives the same String
            // instance.
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }
}
