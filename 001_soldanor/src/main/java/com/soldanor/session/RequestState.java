package com.soldanor.session;

import com.soldanor.session2.buffer.SessionBuffer;
import com.soldanor.session2.buffer.Subscription;

/**
 * A session in the registry of sessions: the session, the buffer the requests on it hold, how many hold
 * it (-1 once it expired) and how many times it was taken up again after nobody held it.
 */
class RequestState {
    final Subscription source;
    final SessionBuffer buffer = new SessionBuffer();
    int batchCount;
    int level;
    long flushedAt;
    long createdAt = System.currentTimeMillis();

    RequestState(Subscription source) {
        this.source = source;
    }
}
