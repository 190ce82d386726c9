package com.soldanor.timer;

/**
 * A timer that fires once, at a deadline given when it is built (and scheduled by the builder once
 * built); subclasses drop it after firing.
 */
abstract class DelayedTimer extends BaseTimer {
    private final long deadline;

    DelayedTimer(TimerContext context, long deadline) {
        super(context, false);
        this.deadline = deadline;
    }

    @Override
    public long computeDelay() {
        return deadline;
    }

    @Override
    public void release() {
    }
}
