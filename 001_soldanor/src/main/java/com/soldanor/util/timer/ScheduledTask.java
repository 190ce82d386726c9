package com.soldanor.util.timer;

/**
 * A task a connection's state schedules to run at a given time (a timeout, a rebind, a retry).
 */
public abstract class ScheduledTask implements Runnable {
}
