/*
 * Drives the resource, session and state listeners with hand-made event sequences and checks the
 * counters they leave on the Resource and Session beans, then checks that the token comparator
 * orders log entries by their time. Each test builds its own bean, so no counts carry over from
 * one test to the next, and the two throttles below are the only values the tests share.
 */
package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.buffer.Throttle;
import com.soldanor.session.api.ConnectionInfo;
import com.soldanor.util.LogEntry;
import com.soldanor.util.SafeString;

import org.junit.jupiter.api.Test;

/**
 * The session and request events reach the Resource and Session beans through their listeners; log
 * entries are ordered by time.
 */
class ListenersTest {

    /**
     * The two throttles differ only in their second argument; the assertions below show the
     * listeners count a session on the 100 one as polling and on the 0 one as streaming.
     */
    private static final Throttle POLLING = new Throttle(null, 100, 0, 0, 0, true);
    private static final Throttle STREAMING = new Throttle(null, 0, 0, 0, 0, true);

    @Test
    void sessionsAreCountedAsTheyConnectRebindAndEnd() {
        Resource resource = Resource.create();
        ResourceSessionListener listener = new ResourceSessionListener(resource);
        listener.onSessionStart();
        // A null previous throttle marks the session's first connection, which is counted as one
        // polling session.
        listener.onConnection(null, POLLING, null);
        assertEquals(1, resource.getCurrentPollingSessions());
        // A rebind passes both the new and the old throttle, so the session moves from the polling
        // count to the streaming count rather than being counted twice.
        listener.onConnection(null, STREAMING, POLLING);
        assertEquals(0, resource.getCurrentPollingSessions());
        assertEquals(1, resource.getCurrentStreamingSessions());
        // The end is given the session's last throttle, so the streaming count drops along with
        // the total, and the terminated total rises to 1.
        listener.onSessionEnd(STREAMING);
        assertEquals(0, resource.getCurrentSessions());
        assertEquals(0, resource.getCurrentStreamingSessions());
        assertEquals(1L, resource.getCumulTerminatedSessions());
    }

    @Test
    void requestOutcomesAreCountedAndPendingRequestsReturnToZero() {
        Resource resource = Resource.create();
        ResourceStateListener listener = new ResourceStateListener(resource);
        // a refused session creation
        listener.onRequestReceived();
        listener.onRequestStart(1);
        // Ending with no success as a refused creation counts only toward the refused total, not
        // the failed one, which keeps the failed total at 2 below.
        listener.onRequestEnd(1, 0, -3);
        // a batch of three control requests of which one succeeded
        listener.onRequestReceived();
        listener.onRequestStart(3);
        listener.onBatch(3, 3);
        // Three operations with one success leave two failures, which make up the whole failed
        // total.
        listener.onRequestEnd(3, 3, 1);
        // an unrecognized request that failed is not a failed operation
        listener.onRequestReceived();
        // No start precedes this end, and its zero operations add nothing to the failed or control
        // totals.
        listener.onRequestEnd(0, 0, -1);
        assertEquals(1L, resource.getCumulRequestsRefused());
        assertEquals(2L, resource.getCumulRequestsFailed());
        assertEquals(1L, resource.getCumulUnrecognizedRequests());
        assertEquals(3L, resource.getCumulControlResponses());
        // Every addition to the pending-requests counter has been released by the time the three
        // requests end.
        assertEquals(Resource.getPendingRequests(resource).getTotalAdded(),
            Resource.getPendingRequests(resource).getTotalReleased());
    }

    @Test
    void aSessionCountsItsFirstConnectionThenRebindsAndNothingAfterItsEnd() {
        Session session = new Session();
        SessionListener listener = new SessionListener(session);
        ConnectionInfo info = new ConnectionInfo() {
            public int getPort() { return 0; }
            public int getRetryCount() { return 0; }
            public String getAddress() { return "127.0.0.1"; }
            public SafeString getStatus() { return null; }
            public String getSessionId() { return "S1"; }
            public void connect() {}
        };
        listener.onSessionStart();
        listener.onConnection(info, STREAMING, null);
        // The second connection is a rebind, so the rebind counter counts it and the connection
        // counter does not count it again.
        listener.onConnection(info, POLLING, STREAMING);
        listener.onNotification(false, false, true);
        listener.onSessionEnd(POLLING);
        // A connection after the session end changes no counter, so both totals stay at 1.
        listener.onConnection(info, POLLING, POLLING);
        assertEquals(1L, Session.getConnectionCounter(session).getTotal());
        assertEquals(1L, Session.getRebindCounter(session).getTotal());
        assertEquals(1L, Session.getThirdFlagCounter(session).getTotal());
        assertEquals(0L, Session.getFirstFlagCounter(session).getTotal());
    }

    @Test
    void logEntriesFarApartInTimeSortInTimeOrder() {
        TokenComparator byTime = new TokenComparator(new TokenType());
        LogEntry early = new LogEntry(0L);
        // Thirty days is 2,592,000,000 ms, which is above Integer.MAX_VALUE, so the comparison has
        // to hold for time differences that do not fit in an int.
        LogEntry late = new LogEntry(30L * 24 * 3600 * 1000);
        assertTrue(byTime.compare(early, late) < 0 && byTime.compare(late, early) > 0);
    }
}
