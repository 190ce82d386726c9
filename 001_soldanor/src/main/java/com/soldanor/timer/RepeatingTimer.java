package com.soldanor.timer;

/**
 * A timer that runs its target periodically, starting from a given deadline,
 * until it is cancelled.
 */
class RepeatingTimer
extends BaseTimer {

    RepeatingTimer(TimerContext ctx, Target target) {
        super(ctx, false);
        this.target = target;
    }

    // null once cancelled
    private volatile Target target;
    // deadline for the next fire, and period
    private long nextDue;
    private long period;
    
    /**
     * Schedules the first execution and sets the period.
     * @param deadline the first deadline
     * @param period the interval between executions
     */
    public void schedule(long deadline, long period)
    {
        this.nextDue = deadline;
        // With a period of 0, nextDue never advances.
        this.period  = period;
        scheduleAt(nextDue);
    }
    
    public void cancel()
    {
        // release the target; the timer stops at the next computeDelay
        target = null;
    }
    
    @Override
    public long computeDelay()
    {
        // Already cancelled
        if (target==null)
            return -1;
        
        return nextDue;
    }

    @Override
    public void fire()
    {
        Target t = target;
        if (t == null)
            return;
        // This timer always passes 0 as the handle.
        t.run(0);
        // Advancing from the previous due time rather than from now keeps late fires from shifting
        // later ones. E.g. deadline 1000 with period 500 gives 1000, 1500, 2000.
        nextDue = nextDue + period;
    }
    
    @Override
    public void release()
    {
    }
}
