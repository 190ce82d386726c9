package com.soldanor.buffer;

import com.soldanor.session.api.ConnectionInfo;

/**
 * How the updates of a session's connection are paced: the least time between sends (0: none), the most
 * time without a send, the window and timeout of the client's requests, and whether delivery is reliable.
 */
public final class Throttle {
    public final long minInterval;
    public final long requestWindow;
    public final long waitTimeout;
    public final long maxInterval;
    public final boolean reliable;

    public Throttle(ConnectionInfo info, long minInterval, long requestWindow, long waitTimeout, long maxInterval,
            boolean reliable) {
        this.minInterval = minInterval;
        this.requestWindow = requestWindow;
        this.waitTimeout = waitTimeout;
        this.maxInterval = maxInterval;
        this.reliable = reliable;
    }

    /** The sends are held to a least interval. */
    public boolean isPaced() {
        return minInterval > 0;
    }

    /** Nothing holds back or drops the session's updates: not paced, and reliable. */
    public boolean isUnrestricted() {
        return !isPaced() && reliable;
    }
}
