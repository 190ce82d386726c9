package com.soldanor.session;

import com.soldanor.runtime.Lifecycle;
import com.soldanor.session2.Scheduler;

/**
 * Sends the updates the items of the sessions have ready, every few milliseconds and whenever a
 * subscription starts; it runs until the server stops, and subscriptions start and update meanwhile only.
 */
final class SessionBatchService implements BatchService {
    /** Time between two rounds over the sessions. */
    private static final long PERIOD = 20;

    private volatile boolean stopped;

    SessionBatchService(SessionController controller, Object outer) {
        ClientState.closing = false;
        ClientState.active = true;
        Scheduler.getInstance().schedule(this::flushAll, PERIOD, System.currentTimeMillis(), false);
        Lifecycle.register(() -> {
            stopped = true;
            ClientState.closing = true;
            ClientState.active = false;
        });
    }

    private void flushAll() {
        try {
            if (!stopped) {
                ClientState.clients.forEach(client -> {
                    try {
                        flush(client);
                    } catch (RuntimeException e) {
                        AbstractSessionHandler.logger.error("Updates of the sessions not sent", e);
                    }
                });
            }
        } catch (RuntimeException e) {
            AbstractSessionHandler.logger.error("Updates of the sessions not sent", e);
        }
    }

    @Override
    public void flush(ClientState client) {
        client.getTable().flush();
        client.pump();
    }
}
