package com.soldanor.mqtt_client.internal.io;

import java.util.concurrent.TimeUnit;

class SchedulerAdapter implements Scheduler {

    final IoChannelManager manager;

    /**
     * Passes timeout requests straight to the scheduler of the given manager.
     */
    SchedulerAdapter(IoChannelManager manager) {
        this.manager = manager;
    }

    @Override
    public void schedule(long delay, TimeUnit unit) {
        manager.scheduleTimeout(delay, unit);
    }
}
