/*
 * Checks both routes a request takes through RequestManager: tryExecute returning true ends the
 * submit, while false leads to prepare and then to the dispatcher given first to the constructor.
 * With Runnable::run as executor all work runs on the caller's thread, so results can be checked
 * right after submit.
 */
package com.soldanor.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RequestManagerTest {

    static class TestRequest extends Request {
        final boolean direct;
        final boolean failing;
        boolean prepared;

        TestRequest(boolean direct, boolean failing) {
            this.direct = direct;
            this.failing = failing;
        }

        @Override
        public boolean tryExecute(PermitPool pool, boolean wait, Waiter waiter) {
            return direct;
        }

        @Override
        public void prepare() {
            if (failing) {
                throw new IllegalStateException("prepare failed");
            }
            prepared = true;
        }

        @Override
        public String getDetails() {
            return "test request";
        }
    }

    @Test
    void requestsRunDirectlyOrArePreparedAndDispatched() {
        List<Request> dispatched = new CopyOnWriteArrayList<Request>();
        // No timer is given, as this test never schedules.
        RequestManager manager = new RequestManager(dispatched::add, Runnable::run, null);
        TestRequest direct = new TestRequest(true, false);
        TestRequest queued = new TestRequest(false, false);

        manager.submit(direct);
        manager.submit(queued);

        assertEquals(1, dispatched.size());
        assertSame(queued, dispatched.get(0));
        assertTrue(queued.prepared);
    }

    @Test
    void aFailingScheduledRequestLeavesTheTimerRunning() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A daemon timer cannot keep the JVM alive; the finally block cancels it either way.
        Timer timer = new Timer(true);
        try {
            RequestManager manager = new RequestManager(request -> done.countDown(), Runnable::run, timer);
            manager.schedule(new TestRequest(false, true), 0);
            // Scheduled 50 ms after the request whose prepare throws; if that exception reached
            // the java.util.Timer, its thread would end and this task would not run.
            manager.schedule(new TestRequest(false, false), 50);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            timer.cancel();
        }
    }
}
