package com.soldanor.f.listen;

import com.soldanor.client.SimpleAccessLevel;
import com.soldanor.session.api.SessionCallback;

/** A request waiting for its session, with the access level of the client it runs for. */
class QueuedRequest {
    final SessionCallback callback;

    final SimpleAccessLevel client;

    QueuedRequest(SessionCallback callback, SimpleAccessLevel client) {
        this.callback = callback;
        this.client = client;
    }

    /** Starts the request, unless it was stopped while it waited. */
    void run() {
        if (!callback.isStopped()) {
            callback.start();
        }
    }
}
