package com.soldanor.client;

import com.soldanor.session.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The open client sessions, by the id their requests name (see {@link com.soldanor.http.ParseContext#getSessionId()}). */
final class Sessions {

    private static final Map<String, Session> open = new ConcurrentHashMap<String, Session>();

    private Sessions() {
    }

    static void open(String id, Session session) {
        open.put(id, session);
    }

    /** Forgets the session: requests naming it find none any more. */
    static Session close(String id) {
        return open.remove(id);
    }

    /**
     * The session of the id, or null; expected tells that the caller knows the session to be open, so
     * that a miss is logged.
     */
    static Session lookup(String id, boolean expected) {
        Session session = open.get(id);
        if (session == null && expected) {
            com.soldanor.client.Session.logTag().warn("No open session " + id);
        }
        return session;
    }
}
