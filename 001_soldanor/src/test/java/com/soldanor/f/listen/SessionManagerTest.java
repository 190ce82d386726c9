/*
 * Drives a session manager through its whole life: start, first update, stop, connection failure,
 * strict clock sync, request queueing, peer control and delivery through the dispatcher. Each test
 * builds a fresh manager over the same fixed settings and reaches its session state and handler
 * through static accessors on the manager. Requests are stubs whose latch shows whether the stream
 * started them. The peer's instructions come from a stub handler that only reports a timestamp, a
 * throttle and a rebind flag.
 */
package com.soldanor.f.listen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.buffer.Throttle;
import com.soldanor.client.ClientSession;
import com.soldanor.core.ConstraintException;
import com.soldanor.core.SessionDescriptor;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.net.channel.ErrorInfo;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.net.errors.DeliveryException;
import com.soldanor.protocol.RequestKind;
import com.soldanor.session.ClientContext;
import com.soldanor.session.EngineFactory;
import com.soldanor.session.RateInfo;
import com.soldanor.session.SessionBridge;
import com.soldanor.session.api.SessionCallback;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;
import com.soldanor.session2.StreamException;
import com.soldanor.session2.buffer.Priority;
import com.soldanor.session2.buffer.SessionFactory;
import com.soldanor.util.SafeString;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class SessionManagerTest {

    /**
     * Every manager names its server "peer" and has no time limits; only the request options
     * differ between tests.
     */
    static SessionManager manager(RequestOptions options) {
        return new SessionManager(new SessionFactory("peer", Priority.NORMAL), new EngineFactory(SessionBridge.Mode.DIRECT),
            new ListenerSettings("http", "127.0.0.1", 0), new ClientContext.Connection("c1", null, 0, true), false, options, 0, 0,
            SafeString.valueOf("t1"));
    }

    /**
     * The first update, which moves a connecting session to open.
     */
    static SlotRegistry update() {
        return new SlotRegistry(new SessionDescriptor("item", -1, RequestKind.ACTIVE));
    }

    /** A request that counts its starts. */
    static class Request implements SessionCallback {
        /**
         * Drops from one to zero the first time the stream starts this request, so a count of 0
         * means it was started.
         */
        final CountDownLatch started = new CountDownLatch(1);
        public void start() { started.countDown(); }
        public boolean isStopped() { return false; }
        public void stop() { }
        public void onIOError(IOException error) { }
        public void onError(Throwable error) { }
        public void onOperationDone() { }
        public boolean allDone() { return false; }
        public void notifyCompletion() { }
    }

    /** What the peer tells: its time, its pacing, whether it rebinds. */
    static Handler told(long timestamp, Throttle control, boolean rebind) {
        // Only the timestamp, the throttle and the rebind flag carry data; every other method is
        // inert.
        return new Handler() {
            public void handle(ConnectionHandle handle, boolean flag) { }
            public boolean accepts(ItemStats item) { return false; }
            public boolean dispatch(ItemStats item) { return false; }
            public void onBlocked() { }
            public long getTimestamp() { return timestamp; }
            public boolean isRebind() { return rebind; }
            public Throttle getControl() { return control; }
            public void reset(long start, long end) { }
            public long getSize() { return 0; }
            public long getLength() { return 0; }
            public void complete() { }
            public void attach(Handler previous) { }
            public void retain() { }
            public void dispose() { }
            public int getCapacity() { return 0; }
        };
    }

    @Test
    void aSessionConnectsOpensWithItsFirstUpdateAndStops() throws Exception {
        SessionManager manager = manager(new RequestOptions(false, false, 0));
        SessionState state = SessionManager.getSessionStateOf(manager);
        // A new manager is not connected until a session starts, and then it waits in CONNECTING
        // for its first update.
        assertFalse(manager.isConnected());
        manager.startSession(null, true);
        assertTrue(manager.isConnected());
        assertEquals(SessionState.Status.CONNECTING, state.status);
        assertEquals("peer", manager.getServerName());

        // The first update opens the session; starting again while one is open is refused with a
        // ConstraintException.
        SessionManager.applyUpdate(manager, update());
        assertEquals(SessionState.Status.OPEN, state.status);
        assertThrows(ConstraintException.class, () -> manager.startSession(null, true));

        // Here stopSession returns false and leaves the manager disconnected; the old handler then
        // refuses setPosition with a StreamException.
        assertFalse(manager.stopSession());
        assertFalse(manager.isConnected());
        assertThrows(StreamException.class, () -> state.handler.setPosition(5));
    }

    @Test
    void aConnectionFailureWhileConnectingEndsTheStart() throws Exception {
        SessionManager manager = manager(new RequestOptions(false, false, 0));
        SessionState state = SessionManager.getSessionStateOf(manager);
        manager.startSession(null, true);
        // An IO error that arrives before the first update closes the session, records an IO error
        // kind and leaves the manager disconnected.
        state.handler.onIoError(new IOException("lost"));
        assertEquals(SessionState.Status.CLOSED, state.status);
        assertEquals(ErrorInfo.Kind.IO, manager.getSessionInfo().kind);
        assertFalse(manager.isConnected());
    }

    @Test
    void strictSyncTimesUpdatesByThePeersClockOnlyNearTheReferenceTime() throws Exception {
        long now = System.currentTimeMillis();
        // Two references: the current time, and one minute earlier.
        for (long reference : new long[] {now, now - 60000}) {
            SessionManager manager = manager(new RequestOptions(false, true, reference));
            SessionHandler handler = SessionManager.getSessionStateOf(manager).handler;
            // The session starts with a peer time 500 ms ahead of the local clock.
            manager.startSession(now + 500, true);
            SessionManager.applyUpdate(manager, update());
            long delta = handler.computeDelta(now + 500);
            // near the reference, the update is placed at the peer's time now (500 ms ahead); far from it, where the start put it
            assertTrue(reference == now ? delta <= 0 && delta > -200 : delta == 0, reference + ": " + delta);
        }
    }

    @Test
    void theStreamQueuesRequestsAndAppliesWhatThePeerTells() throws Exception {
        SessionManager manager = manager(new RequestOptions(false, false, 0));
        SessionHandler handler = SessionManager.getSessionStateOf(manager).handler;
        Request first = new Request();
        // A request can be queued before the session starts, but it waits: its latch is still 1.
        // offerRequest refuses a second request at this point.
        assertTrue(handler.enqueueRequest(first));
        assertFalse(handler.offerRequest(new Request()));
        assertEquals(1, first.started.getCount());
        // Starting the session starts the waiting request.
        manager.startSession(null, true);
        assertEquals(0, first.started.getCount());

        // A throttle with 100 as its second argument, passed to the handler through a peer that
        // reports time 7000 and asks to rebind.
        Throttle paced = new Throttle(null, 100, 0, 0, 0, true);
        handler.applyControl(told(7000, paced, true));
        // The manager's status holds the very throttle the peer sent, and the handler's clock is
        // set so that time 7000 gives a delta of 0.
        assertSame(paced, manager.getStatus().throttle);
        assertEquals(0, handler.computeDelta(7000));
        // Moving the position to 9000 and resuming the last request leaves that delta at 0.
        handler.setPosition(9000);
        handler.resumeLast();
        assertEquals(0, handler.computeDelta(7000));
        // Translating to the peer's clock and back returns the same value, 1234.
        assertEquals(1234, handler.translateToServer(handler.translateFromServer(1234)));

        // Once stopped, the handler takes no new requests.
        manager.stopSession();
        assertFalse(handler.enqueueRequest(new Request()));
    }

    @Test
    void aClientConnectingStartsTheSessionAtItsRate() throws Exception {
        SessionManager manager = manager(new RequestOptions(false, false, 0));
        // A client connecting through the manager's callbacks starts the session; a rate of 2000
        // appears in the status as a bandwidth of 2.
        manager.callbacks.get().connect(null, new ClientSession(false, null), null, new RateInfo(2000), null);
        assertEquals(2f, manager.getStatus().bandwidth.value);
        assertTrue(manager.isConnected());
    }

    @Test
    void deliveryToASessionNotConnectedIsRetriedOnce() throws Exception {
        SessionManager manager = manager(new RequestOptions(false, false, 0));
        // Binds the manager under "retried" in the shared dispatcher and queues a request directly
        // in its pending queue.
        SessionAdapter adapter = SessionAdapter.getDispatcher();
        assertTrue(adapter.bind("retried", manager));
        Request waiting = new Request();
        SessionManager.getPendingQueue(manager).enqueue(false, new QueuedRequest(waiting, null));
        // Dispatching while the manager is not connected throws a DeliveryException; the queued
        // request still waits.
        assertThrows(DeliveryException.class, () -> adapter.dispatch("retried", Priority.NORMAL.level(), false));
        // After the session starts, the waiting request is started within five seconds.
        manager.startSession(null, true);
        assertTrue(waiting.started.await(5, TimeUnit.SECONDS));
        // Dispatching to a name that was never bound also throws a DeliveryException.
        assertThrows(DeliveryException.class, () -> adapter.dispatch("none", Priority.NORMAL.level(), true));
    }
}
