/*
 * Collects update-stream statistics in Counters, a Gauge and two nested holders, which the
 * listener and callback classes of this package reach through the static accessors. Stream holds
 * one UpdatesManager; it owns the push and update counters and one ThresholdState that counts the
 * two threshold signals.
 */
package com.soldanor.jmx;

/**
 * Statistics of the update streams, fed by StreamListener and StreamCallback.
 */
public class Stream {

    /** Last upper and lower thresholds reported by the throttles. */
    static final class ThresholdValues {
        /**
         * Volatile and written without a lock, so each read sees the last value recorded, but a
         * pair read together may come from different reports.
         */
        private volatile int upper;
        private volatile int lower;

        void recordUpper(int value) { upper = value; }
        void recordLower(int value) { lower = value; }
        int getUpper() { return upper; }
        int getLower() { return lower; }
    }

    /** Counts of the pushes and of the updates they sent. */
    static final class UpdatesManager {
        private final Counter upperSignals = new Counter();
        private final Counter lowerSignals = new Counter();
        private final Counter pushes = new Counter();
        private final Counter pushMillis = new Counter();
        private final Counter updates = new Counter();
        private final Counter sent = new Counter();
        private final Counter left = new Counter();

        /** State of the thresholds: the two signals counted apart. */
        final class ThresholdState {
            /**
             * ThresholdState is an inner class, so these calls count on the counters of the
             * UpdatesManager that created it.
             */
            void signalUpper() { upperSignals.count(); }
            void signalLower() { lowerSignals.count(); }
        }

        private final ThresholdState thresholdState = new ThresholdState();

        /**
         * Adds one push, and adds its span, end minus start, to pushMillis; start 1000 and end
         * 1040 add 40.
         */
        void onPush(long start, long end) {
            pushes.count();
            pushMillis.count(end - start);
        }

        /**
         * Each of the three counts goes to its own running total.
         */
        void onUpdatesSent(int total, int sentNow, int leftNow) {
            updates.count(total);
            sent.count(sentNow);
            left.count(leftNow);
        }

        static ThresholdState getThresholdState(UpdatesManager m) {
            return m.thresholdState;
        }
    }

    private final Counter startCounter = new Counter();
    private final Counter stopCounter = new Counter();
    private final Gauge thresholdLevel = new Gauge();
    private final ThresholdValues thresholdValues = new ThresholdValues();
    private final UpdatesManager updatesManager = new UpdatesManager();
    private final Counter countEvents = new Counter();
    private final Counter countTotal = new Counter();

    public static Stream create() {
        return new Stream();
    }

    private Stream() {}

    static Counter getStartCounter(Stream s) { return s.startCounter; }
    static Counter getStopCounter(Stream s) { return s.stopCounter; }
    static Gauge getThresholdLevel(Stream s) { return s.thresholdLevel; }
    static ThresholdValues getThresholdValues(Stream s) { return s.thresholdValues; }
    static UpdatesManager getUpdatesManager(Stream s) { return s.updatesManager; }
    static Counter getCountEvents(Stream s) { return s.countEvents; }
    static Counter getCountTotal(Stream s) { return s.countTotal; }
}
