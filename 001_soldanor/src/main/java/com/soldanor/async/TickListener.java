/*
 * Starts the expiry of a CancellableStage on the first long value received, passing that value as
 * the delay.
 */
package com.soldanor.async;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class TickListener implements LongListener
{
    final CancellableStage stage;
    final AtomicBoolean started;
    final AtomicReference result;
    final Pipeline callback;

    TickListener(CancellableStage stage, AtomicBoolean started, AtomicReference result, Pipeline callback)
    {
        this.stage = stage;
        this.started = started;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onValue(long delay)
    {
        // The shared flag lets only one call, across threads, trigger expire; later values are
        // ignored.
        if (started.compareAndSet(false, true)) {
            stage.expire(delay, result, callback);
        }
    }
}
