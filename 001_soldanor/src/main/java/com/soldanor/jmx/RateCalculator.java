/*
 * Turns per-id running totals into a per-second rate. Within a round, addSample keeps the first
 * value for each id and feeds its increase over the previous round into a MonotonicSampler. tick
 * takes a sample of the AverageSampler built over that counter. rollover closes the round, and
 * rate scales the average by the milliseconds between the last two rollovers.
 */
package com.soldanor.jmx;

import com.soldanor.n.MonotonicSampler;
import com.soldanor.monitor.AverageSampler;

import java.util.HashMap;

class RateCalculator
{

    private long previousTime;
    private long currentTime;
    private HashMap<Long, Long> previousValues;
    private HashMap<Long, Long> currentValues;
    private final MonotonicSampler counter;
    private final AverageSampler rateMeter;
    /**
     * The flag follows ThreadPool's assertion status.
     */
    static final boolean assertionsDisabled = !ThreadPool.class.desiredAssertionStatus();

    public RateCalculator()
    {
        previousValues = new HashMap<>();
        currentValues = new HashMap<>();
        counter = new MonotonicSampler();
        rateMeter = new AverageSampler(counter, false);
        // Sets currentTime and empties the current map, so the first round starts from no previous
        // values.
        rollover();
    }

    public void rollover()
    {
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();
        previousValues = currentValues;
        currentValues = new HashMap<>();
    }

    public void addSample(long id, long value)
    {
        int markers[] = Load.getMarkerArray();
        if(!assertionsDisabled && value < 0L)
            throw new AssertionError();
        // A repeated id within one round is ignored, so the first value reported wins.
        if(currentValues.containsKey(id))
            return;
        currentValues.put(id, value);
        Long previous = previousValues.get(id);
        if(previous != null)
        {
            // only the growth since the previous round is counted
            if(value >= previous)
            {
                // Previous 100 and now 120 record 20. When Load.getMarkerArray() is null, the
                // method stops here.
                counter.recordValue(value - previous.longValue());
                if(markers == null)
                    return;
            }
            // A value below the previous one is recorded in full: 20 after 500 records 20.
            counter.recordValue(value);
            if(markers == null)
                return;
        }
        counter.recordValue(value);
    }

    public void tick()
    {
        rateMeter.sample();
    }

    public long rate()
    {
        // Returns 0 when no time has elapsed or the clock moved back. Otherwise an average of 50
        // over 2000 ms gives 50*1000/2000 = 25.
        if(currentTime > previousTime)
            return (long)(rateMeter.getAverage() * 1000D / (double)(currentTime - previousTime));
        else
            return 0L;
    }

}
