package com.soldanor.timer;

/** Run by a {@link DispatchTask} at each tick it was scheduled for. */
interface TickListener {
    void onTick(long timestamp);
}
