package com.soldanor.util.timer;

/** A queue of timed tasks, as the load figures read it. */
public interface TimerQueue {
    long getSize();
}
