package com.soldanor.timer;

/** Told when a {@link DispatchTask} starts, with how long it waited past its start time. */
interface TaskMonitor {
    void taskStarted(long timeWaited, long time, DispatchTask task);
}
