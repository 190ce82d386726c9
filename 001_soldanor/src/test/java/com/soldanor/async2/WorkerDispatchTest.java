/*
 * A two-thread WorkerGroup named BATCH is built once for all tests, after the singleton registry
 * is initialized. Batch is a three-task DispatchTask0 that routes every index to that group and
 * logs which thread ran each task, or throws at a chosen index. Each pipeline's end is observed
 * through DelayedDispatchTest.ending, whose future carries the error or null, and every wait is
 * capped at five seconds.
 */
package com.soldanor.async2;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.init.Logger;
import com.soldanor.registry.Singleton;
import com.soldanor.timer.BaseContext;
import com.soldanor.timer.WorkerGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Batched and locked dispatch run their stages on the worker group's threads. */
class WorkerDispatchTest {
    static WorkerGroup group;

    @BeforeAll
    static void startGroup() {
        Singleton.initialize(null, Logger.getLogger("test"));
        group = WorkerGroup.newWorker(new BaseContext("BATCH", null, false, null), 2, 2, null, Logger.getLogger("test"));
    }

    static class Batch extends DispatchTask0 {
        /**
         * The list is synchronized because the group's two threads may log tasks at the same time.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        /**
         * This is the index whose dispatch throws; -1 matches none of 0, 1 and 2, so every task
         * succeeds.
         */
        final int failing;

        Batch(int failing) {
            // The batch has three tasks, indexes 0 to 2, as the expected log below shows.
            super(3);
            this.failing = failing;
        }

        /**
         * Every index goes to the same group, so each task should log "on BATCH".
         */
        public WorkerGroup find(int index) {
            return group;
        }

        public boolean dispatch(int index, CompletionCallback state) {
            if (index == failing) {
                throw new IllegalStateException("task " + index);
            }
            // The index is logged together with whether the running thread belongs to the group.
            log.add(index + (WorkerGroup.currentWorker() == group ? " on BATCH" : " elsewhere"));
            return true;
        }
    }

    @Test
    void batchEndsThePipelineOnceEveryTaskRanOnTheGroupOrAtItsFirstFailure() throws Exception {
        Pipeline p = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> end = DelayedDispatchTest.ending(p);
        Batch batch = new Batch(-1);
        p.await(batch);
        assertNull(end.get(5, TimeUnit.SECONDS));
        // The log is sorted because the two worker threads may finish in either order.
        Collections.sort(batch.log);
        assertEquals(List.of("0 on BATCH", "1 on BATCH", "2 on BATCH"), batch.log);

        Pipeline failing = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> failed = DelayedDispatchTest.ending(failing);
        failing.await(new Batch(1));
        // With failing set to 1, the pipeline ends with the exception thrown for index 1.
        assertEquals("task 1", failed.get(5, TimeUnit.SECONDS).getMessage());
    }

    @Test
    void lockedDispatchRunsTheStageOnTheGroup() throws Exception {
        List<String> log = new ArrayList<>();
        DelayedDispatchTest.Step record = (l, pp) -> {
            l.add(WorkerGroup.currentWorker() == group ? "on BATCH" : "elsewhere");
            return null;
        };
        Pipeline p = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> end = DelayedDispatchTest.ending(p);
        // then attaches the record step under LockedDispatch on the group, and step starts it. The
        // step returns null, after which the end future completes with null.
        assertNotNull(p.then(record, new LockedDispatch(group, false)).step(log, p));
        assertNull(end.get(5, TimeUnit.SECONDS));
        assertEquals(List.of("on BATCH"), log);
    }
}
