package com.soldanor.session2;

import com.soldanor.init.Logger;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.util.timer.Scheduler;

/** Runs the work stream connections schedule (sending their messages, then their request) on a thread of its own. */
final class SessionCallbackRegistry {
    private static final SessionCallbackRegistry instance = new SessionCallbackRegistry();

    private static final Logger logger = Logger.getLogger("com.soldanor.session2");

    private final Scheduler sender = new Scheduler("Stream connection sender");

    static SessionCallbackRegistry get() {
        return instance;
    }

    void schedule(StreamConnectionHandler handler) {
        sender.schedule(() -> {
            try {
                handler.pump();
            } catch (AbstractSubscriptionHandler e) {
                logger.error("Stream connection failed: " + e.getMessage(), e);
            }
        }, 0);
    }
}
