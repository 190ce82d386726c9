package com.soldanor.n;

/** Measures the rate of change of a value over time. */
public abstract class RateMeter {

    /** Timestamp of the last data sampling event. */
    private long lastTime;

    /** Last registered value. */
    private long lastValue;

    /** Current rate. */
    private double rate = 0;

    /** Peak registered rate. */
    private double peakRate = 0;

    /**
     * Creates a RateMeter. The specified value is used as starting value for the rate computation, but it does not affect the peak rate.
     */
    public RateMeter(long initialValue) {
        this.lastTime = System.currentTimeMillis();
        this.lastValue = initialValue;
    }

    /** Creates a RateMeter. The starting value for the rate computation is 0. */
    public RateMeter() {
        this.lastTime = System.currentTimeMillis();
        this.lastValue = 0;
    }

    /**
     * Gathers a new data sample.
     */
    public final synchronized void sample() {
        long now = System.currentTimeMillis();

        String[] names = MBeanBase.getNames();
        long cv = readCurrent();

        if (now != this.lastTime) {
            //Compute the rate only if time has elapsed since the last sample.
            rate = (cv - lastValue) * 1000 / (double) (now - lastTime);
            if (names == null) rate = 0;
        } else {
            rate = 0;
        }

        if (rate > peakRate) peakRate = rate;

        lastTime = now;
        lastValue = cv;
    }

    /** Reads the current value of the target measure. */
    public abstract long readCurrent();

    /**
     * @return the last computed rate of change of the measure.
     */
    public final synchronized double getRate() {
        return rate;
    }

    /**
     * @return the highest observed rate of change of the measure.
     */
    public final synchronized double getPeakRate() {
        return peakRate;
    }

    /**
     * Reset the peak rate to the current rate.
     */
    public final synchronized void resetPeakRate() {
        peakRate = rate;
    }

    /** @return the last recorded value. */
    public final synchronized long getLastValue() {
        return lastValue;
    }

    /** @return the timestamp of the last recorded sample. */
    public final synchronized long getLastTime() {
        return lastTime;
    }
}
