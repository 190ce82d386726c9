package com.soldanor.util.timer;

/** The Scheduler under the name the socket reads use for their timeouts. */
public class TimeoutScheduler extends Scheduler {
    public TimeoutScheduler(String name) {
        super(name);
    }
}
