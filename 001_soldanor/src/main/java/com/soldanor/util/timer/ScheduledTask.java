package com.soldanor.util.timer;

/**
 * A task a connection's state schedules to run at a given time (a timeout, a rebind, a retry).
 */
public abstract class ScheduledTask {

    /** Runs the step scheduled with the given token; a token no longer current means the step was overtaken. */
    public abstract void run(long token);
}
