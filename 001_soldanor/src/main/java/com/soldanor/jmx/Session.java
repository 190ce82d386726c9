/*
 * Holds one session's state in volatile fields, so a value set on one thread is seen by readers on
 * others, and keeps its running counts in Counters. The listeners in this package reach both only
 * through the package-level static accessors.
 */
package com.soldanor.jmx;

import com.soldanor.session.api.ConnectionInfo;

/**
 * Statistics of one session, fed by SessionListener: its state, its current connection and the
 * counts of its connections, rebinds, notifications and requests.
 */
public class Session {

    /**
     * Each flag is written and read on its own and no lock ties them together, so a reader may see
     * one updated before another.
     */
    private volatile boolean started;
    private volatile boolean ended;
    private volatile boolean connected;
    private volatile boolean paced;
    private volatile ConnectionInfo connectionInfo;
    private final Counter connectionCounter = new Counter();
    private final Counter rebindCounter = new Counter();
    private final Counter notificationCounter = new Counter();
    private final Counter firstFlagCounter = new Counter();
    private final Counter secondFlagCounter = new Counter();
    private final Counter thirdFlagCounter = new Counter();
    private final Counter requestCounter = new Counter();

    static void setStarted(Session s, boolean value) { s.started = value; }
    static boolean isEnded(Session s) { return s.ended; }
    static void setEnded(Session s, boolean value) { s.ended = value; }
    static void setConnected(Session s, boolean value) { s.connected = value; }
    static void setPaced(Session s, boolean value) { s.paced = value; }
    static void setConnectionInfo(Session s, ConnectionInfo info) { s.connectionInfo = info; }

    /** A connection to a session that was connected before is a rebind. */
    static boolean isRebind(Session s) { return s.connectionCounter.getTotal() > 0; }

    /**
     * isRebind reads the connection total, so it must be asked before a connection is counted
     * here. Counting first would make the first connection look like a rebind, since the total
     * would already be 1.
     */
    static Counter getConnectionCounter(Session s) { return s.connectionCounter; }
    static Counter getRebindCounter(Session s) { return s.rebindCounter; }
    static Counter getNotificationCounter(Session s) { return s.notificationCounter; }
    static Counter getFirstFlagCounter(Session s) { return s.firstFlagCounter; }
    static Counter getSecondFlagCounter(Session s) { return s.secondFlagCounter; }
    static Counter getThirdFlagCounter(Session s) { return s.thirdFlagCounter; }
    static Counter getRequestCounter(Session s) { return s.requestCounter; }
}
