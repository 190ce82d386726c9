package com.soldanor.f.listen;

import com.soldanor.net.errors.DeliveryException;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivers to the remote-peer sessions bound under their keys (the table id a client's request named)
 * what waits for them: the requests in their manager's queue. A session not connected yet gets one
 * retry (a RetryTask) a second later.
 */
class SessionAdapter {
    static final long RETRY_DELAY_MILLIS = 1000;

    private static final SessionAdapter dispatcher = new SessionAdapter();

    private static final Timer retries = new Timer("session retries", true);

    private final Map<String, SessionManager> sessions = new ConcurrentHashMap<String, SessionManager>();

    static SessionAdapter getDispatcher() {
        return dispatcher;
    }

    /** Binds the session under the key; false if a session is bound under it already. */
    boolean bind(String key, SessionManager manager) {
        return sessions.putIfAbsent(key, manager) == null;
    }

    boolean isBound(String key) {
        return sessions.containsKey(key);
    }

    void unbind(String key, SessionManager manager) {
        sessions.remove(key, manager);
    }

    /** Runs the requests waiting for the session under key; priority is the level the caller asks (Priority.level()). */
    void dispatch(String key, int priority, boolean retry) throws DeliveryException {
        SessionManager manager = sessions.get(key);
        if (manager == null || !manager.isConnected()) {
            if (!retry) {
                retries.schedule(new RetryTask(this, key), RETRY_DELAY_MILLIS);
            }
            throw new DeliveryException("No session connected under " + key + " (priority " + priority + ")");
        }
        SessionManager.getPendingQueue(manager).flush();
    }
}
