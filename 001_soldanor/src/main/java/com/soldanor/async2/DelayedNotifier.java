/*
 * Each subscribe schedules a NotifyTask on the timer. The subscribed listener therefore receives
 * the delay value once that same delay has elapsed.
 */
package com.soldanor.async2;

import com.soldanor.async.ListenerRegistrar;
import com.soldanor.async.LongListener;
import com.soldanor.util.timer.AsyncTimer;

final class DelayedNotifier implements ListenerRegistrar {

    final AsyncTimer timer;
    final long delay;

    DelayedNotifier(AsyncTimer timer, long delay) {
        this.timer = timer;
        this.delay = delay;
    }

    @Override
    public void subscribe(LongListener target) {
        timer.schedule(new NotifyTask(this, target), delay);
    }

}
