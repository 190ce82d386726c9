package com.soldanor.session.buffer;

import com.soldanor.buffer.Throttle;
import com.soldanor.session.api.ConnectionInfo;

/** Told of the life of a session: its start, requests, notifications, connections and end. */
public interface SessionListener {
    void onSessionStart();

    void onNotification(boolean first, boolean second, boolean third);

    void onRequest();

    /** A connection of the session, with the pacing now in force and the one before (null on the first). */
    void onConnection(ConnectionInfo info, Throttle throttle, Throttle previousThrottle);

    void onSessionEnd(Throttle throttle);
}
