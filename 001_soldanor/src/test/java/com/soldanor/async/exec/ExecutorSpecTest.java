/*
 * Tests that a stage created with an ExecutorSpec runs on its executor: the executor here only
 * queues, so the test runs the chain by hand and checks that nothing ran before it did.
 */
package com.soldanor.async.exec;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.async.Pipeline;
import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.TraceSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ExecutorSpecTest {

    interface Step extends Stage<Step> {
        StageOutcome step(List<String> log, Pipeline p) throws Exception;
    }

    @Test
    void chainRunsOnTheGivenExecutorAndEndsWhenItsLastStageReturns() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        Executor pool = queued::add;
        TraceSession session = new TraceSession(new Diagnostics());
        List<String> log = new ArrayList<>();
        Step second = (l, pp) -> { l.add("second"); return null; };
        // first chains second through pp.start on the same thread, so both run within the one
        // queued task.
        Step first = (l, pp) -> { l.add("first"); return pp.start(second).step(l, pp); };

        Pipeline p = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> end = new CompletableFuture<>();
        p.addErrorListener(end::complete);
        // createStage returns a non-null outcome without running first; the pipeline ends with
        // null once second returns.
        assertNotNull(p.createStage(first, new ExecutorSpec(pool, true, session, "auth")).step(log, p));

        assertEquals(List.of(), log);
        queued.get(0).run();
        assertEquals(List.of("first", "second"), log);
        assertNull(end.get(1, TimeUnit.SECONDS));
    }
}
