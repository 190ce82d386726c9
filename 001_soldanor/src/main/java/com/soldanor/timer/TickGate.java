package com.soldanor.timer;

/** A tick listener that decides whether a tick scheduled at the given time must still run. */
interface TickGate extends TickListener {
    boolean shouldRun(long scheduledTime);
}
