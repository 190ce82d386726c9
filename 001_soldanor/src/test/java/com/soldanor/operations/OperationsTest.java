/*
 * Checks three things: the session ConnectionFactory opens for the server itself, the scheduling
 * of DelayedTask, and how OperationManager reports finished operations to a SessionCallback. The
 * internal session's controller ignores events, refuses client requests and trips an assertion on
 * bind. Waiting counts down pending operations, so the test can see exactly when completion is
 * notified.
 */
package com.soldanor.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.buffer.Throttle;
import com.soldanor.mpn.execution.OperationCallback;
import com.soldanor.protocol.ControlCommand;
import com.soldanor.session.SessionStatus;
import com.soldanor.session.api.SessionCallback;
import com.soldanor.session.api.SessionController;
import com.soldanor.session2.ControllerException;
import com.soldanor.session2.buffer.SessionBuffer;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The session the server opens for itself, its scheduled tasks and the tracking of its operations. */
class OperationsTest {

    @Test
    void theInternalSessionIgnoresItsEventsAndRefusesClientRequests() throws Exception {
        ConnectionFactory session = new ConnectionFactory(null);
        // The internal session's config is the INTERNAL status constant itself.
        assertSame(SessionStatus.INTERNAL, session.getConfig());
        SessionBuffer buffer = new SessionBuffer();
        SessionController controller = session.controllerFor(buffer);
        assertSame(buffer, controller.getBuffer());
        // report and remove with any argument are ignored without throwing.
        controller.report(null);
        controller.remove("item");
        assertFalse(controller.isRunning());
        assertThrows(ControllerException.class, () -> controller.subscribe(null));
        assertThrows(ControllerException.class, () -> controller.handle(new ControlCommand()));
        // nothing binds to it: reaching bind is a fault, caught with assertions on
        assertThrows(AssertionError.class, () -> controller.bind(null, null, null));
        // Each handler from createHandler accepts anything, but dispatch returns false.
        assertTrue(session.createHandler(0, 0).accepts(null));
        assertFalse(session.createHandler(0, 0).dispatch(null));
    }

    @Test
    void aDelayedTaskRunsEvery125MillisecondsAndIsNotRetried() {
        DelayedTask task = new DelayedTask(null, null, new Throttle(null, 1000, 0, 0, 0, true), 1);
        // From time 1000 the next run comes 125 later, at 1125; when the retry flag is true the
        // result is -1, meaning no further run.
        assertEquals(1125, task.nextRun(1000, false));
        assertEquals(-1, task.nextRun(1000, true));
    }

    /** Waits for count operations. */
    static class Waiting implements SessionCallback {
        /**
         * count is the number of operations still pending; completions counts notifyCompletion
         * calls.
         */
        int count;
        int completions;

        Waiting(int count) {
            this.count = count;
        }

        public void onOperationDone() { count--; }
        public boolean allDone() { return count == 0; }
        public void notifyCompletion() { completions++; }
        public void start() { }
        public boolean isStopped() { return false; }
        public void stop() { }
        public void onIOError(IOException error) { }
        public void onError(Throwable error) { }
    }

    @Test
    void theHandleIsToldOnceWhenEveryOperationEndedWellOrNot() {
        Waiting handle = new Waiting(2);
        // Two separate managers track the same handle, so the pending count lives in the handle,
        // not in either manager.
        OperationCallback first = new OperationManager().track(handle);
        OperationCallback second = new OperationManager().track(handle);
        // A failure also counts as done: count goes from 2 to 1, and no completion is notified
        // yet.
        first.onFailure(null, new IllegalStateException("lost"));
        assertEquals(0, handle.completions);
        // The second operation brings the count to 0, so completion is notified exactly once.
        second.onComplete(null);
        assertEquals(1, handle.completions);
    }
}
