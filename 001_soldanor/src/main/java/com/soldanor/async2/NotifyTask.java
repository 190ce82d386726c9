/*
 * When the timer fires, this TimerTask passes the notifier's delay to one listener.
 */
package com.soldanor.async2;

import com.soldanor.async.LongListener;

import java.util.TimerTask;

class NotifyTask extends TimerTask {

    static final boolean assertionsDisabled = !TracedCall.class
            .desiredAssertionStatus();

    final LongListener target;
    final DelayedNotifier source;

    NotifyTask(DelayedNotifier source, LongListener target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        // A Throwable from the listener is swallowed, or replaced by an AssertionError when
        // assertions are enabled for TracedCall. Either way, the original error never leaves run.
        try {
            target.onValue(source.delay);
        } catch (Throwable error) {
            // a failing listener is not expected
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
        }
    }

}
