/*
 * Tests DelayedDispatch and TracedCall on a shared AsyncTimer, whose thread carries the timer's
 * name. A stage runs on that thread at its deadline, or on the caller's thread at once when the
 * deadline is past. A traced call past its delay fails with a TimedException and clears the
 * session's pending trace.
 */
package com.soldanor.async2;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.async.TimedException;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.TraceSession;
import com.soldanor.util.timer.AsyncTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DelayedDispatchTest {

    interface Step extends Stage<Step> {
        StageOutcome step(List<String> log, Pipeline p) throws Exception;
    }

    static final AsyncTimer timer = new AsyncTimer("delayed-test");

    static CompletableFuture<Throwable> ending(Pipeline p) {
        CompletableFuture<Throwable> end = new CompletableFuture<>();
        p.addErrorListener(end::complete);
        return end;
    }

    @Test
    void stageRunsOnTheTimerAtItsDeadlineOrAtOnceWhenItIsPast() throws Exception {
        List<String> log = new ArrayList<>();
        Step record = (l, pp) -> { l.add(Thread.currentThread().getName()); return null; };

        Pipeline p = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> end = ending(p);
        long start = System.currentTimeMillis();
        // Deadline 100 ms ahead: step returns non-null, and record runs on the timer thread no
        // earlier than the deadline.
        assertNotNull(p.then(record, new DelayedDispatch(timer, start + 100)).step(log, p));
        assertNull(end.get(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 100);
        assertEquals(List.of("delayed-test"), log);

        log.clear();
        Pipeline past = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> pastEnd = ending(past);
        // Deadline already past: step returns null, the pipeline has ended by then, and record ran
        // on this thread.
        assertNull(past.then(record, new DelayedDispatch(timer, start - 1)).step(log, past));
        assertTrue(pastEnd.isDone());
        assertEquals(List.of(Thread.currentThread().getName()), log);
    }

    /**
     * Awaiting this task leaves the pipeline waiting until the test calls start.
     */
    static class Pending extends ScopedTask0 {
        @Override
        public void run() {
        }
    }

    @Test
    void tracedCallPastItsDelayFailsWithTimedExceptionAndClearsItsTrace() throws Exception {
        TraceSession session = new TraceSession(new Diagnostics());
        Pending task = new Pending();
        Step slow = (l, pp) -> pp.await(task);
        Pipeline p = new Pipeline(null, new PassThroughInvoker());
        List<Throwable> ends = new ArrayList<>();
        p.addErrorListener(ends::add);
        CompletableFuture<Throwable> end = ending(p);

        // 50 ms limit, named req-7; the DelayedDispatch names its trace "traced", which is the
        // session's pending trace while the call waits.
        TracedCall limited = new TracedCall(new DelayedDispatch(timer, 0, session, "traced"), timer, 50, "req-7");
        assertNotNull(p.then(slow, limited).step(new ArrayList<>(), p));
        assertEquals("traced", String.valueOf(session.getPending()));

        TimedException e = assertInstanceOf(TimedException.class, end.get(5, TimeUnit.SECONDS));
        assertEquals(50, e.getDelay());
        assertEquals("req-7", e.getMessage());
        // Starting the task after the time-out clears the pending trace without a second end,
        // which ends.size() checks.
        task.start();
        assertNull(session.getPending());
        assertEquals(1, ends.size());
    }
}
