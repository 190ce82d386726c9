package com.soldanor.util.timer;

/** A timer queue that measures the delays of its tasks and hands them to its listeners. */
public interface PerformanceCollector extends TimerQueue {
    boolean measuresSleep();

    boolean measuresWait();

    void addListener(SampleListener listener);
}
