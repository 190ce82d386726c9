/*
 * Tests Pipeline: a stage chained after an asynchronous task, the mapping of an exported method's
 * failure to its observed method, and a stage's time limit. Each test sees how a pipeline ended
 * through its error listener, which gets null on success and the failure otherwise.
 */
package com.soldanor.async;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PipelineTest {

    interface Step extends Stage<Step> {
        StageOutcome step(List<Object> log, Pipeline p) throws Exception;
    }

    interface Service extends ErrorMapper<Service> {
        @Exported
        StageOutcome call(List<Object> log, Pipeline p) throws IOException;

        @Observed
        StageOutcome recover(List<Object> log, Pipeline p);
    }

    /**
     * call always fails with an IOException; the test expects mapError's IllegalStateException,
     * with that IOException as cause, to reach recover as p.getCause().
     */
    static class ServiceHandler extends BaseHandler<Service> implements Service {
        public StageOutcome call(List<Object> log, Pipeline p) throws IOException {
            throw new IOException("refused");
        }

        public StageOutcome recover(List<Object> log, Pipeline p) {
            log.add(p.getCause());
            return null;
        }

        @Override
        public Throwable mapError(Pipeline p) {
            return new IllegalStateException(p.getFailure());
        }
    }

    /** A task that completes on the pool, or fails there with the given error. */
    static class PoolTask extends AbstractStage {
        /**
         * execute only hands off to the pool; the task completes or fails later on the pool
         * thread, which is where a stage chained after it is expected to run.
         */
        final ExecutorService pool;
        final Exception error;

        PoolTask(ExecutorService pool, Exception error) {
            this.pool = pool;
            this.error = error;
        }

        @Override
        protected void execute() {
            pool.execute(() -> {
                if (error == null) {
                    start();
                } else {
                    failWithException(error);
                }
            });
        }
    }

    /**
     * Completes the future with what the pipeline ends with; a second end fails the assertion
     * inside the listener, so each test also checks that a pipeline ends once.
     */
    static CompletableFuture<Throwable> ending(Pipeline p) {
        CompletableFuture<Throwable> end = new CompletableFuture<>();
        p.addErrorListener(e -> assertTrue(end.complete(e), "ended twice"));
        return end;
    }

    @Test
    void stageChainedAfterTaskRunsOnItsThreadOrTheTaskFailureEndsThePipeline() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor(r -> new Thread(r, "stage-pool"));
        try {
            List<Object> log = new ArrayList<>();
            Step record = (l, pp) -> { l.add(Thread.currentThread().getName()); return null; };

            Pipeline p = new Pipeline(null, new PassThroughInvoker());
            CompletableFuture<Throwable> end = ending(p);
            // after returns HANDLED at once; record then runs on the pool thread and the pipeline
            // ends with null.
            assertSame(StageOutcome.HANDLED, p.after(new PoolTask(pool, null), record).step(log, p));
            assertNull(end.get(5, TimeUnit.SECONDS));
            assertEquals(List.of("stage-pool"), log);

            log.clear();
            IOException refused = new IOException();
            Pipeline failing = new Pipeline(null, new PassThroughInvoker());
            CompletableFuture<Throwable> failed = ending(failing);
            // The task's error ends the pipeline as the same instance, and record never runs.
            failing.after(new PoolTask(pool, refused), record).step(log, failing);
            assertSame(refused, failed.get(5, TimeUnit.SECONDS));
            assertEquals(List.of(), log);
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void failureOfExportedMethodIsMappedAndPassedToObservedMethod() throws Exception {
        List<Object> log = new ArrayList<>();
        Service service = new ServiceHandler();
        Pipeline p = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> end = ending(p);

        assertNull(p.start(service).call(log, p));

        assertTrue(end.isDone());
        assertNull(end.get());
        assertEquals(1, log.size());
        assertInstanceOf(IllegalStateException.class, log.get(0));
        assertInstanceOf(IOException.class, ((Throwable) log.get(0)).getCause());
    }

    @Test
    void stagePastItsTimeLimitFailsWithTimedException() throws Exception {
        // Each CancellableStage hands its timer listener to the lambda, so the test fires the time
        // limit itself; slow stores the pipeline it runs on at index log.size() and returns
        // HANDLED, keeping that pipeline open.
        LongListener[] tick = new LongListener[2];
        Pipeline[] inner = new Pipeline[2];
        Step slow = (l, pp) -> { inner[l.size()] = pp; l.add(pp); return StageOutcome.HANDLED; };
        List<Object> log = new ArrayList<>();

        Pipeline late = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> timedOut = ending(late);
        late.then(slow, new CancellableStage(new PassThroughInvoker(), l -> tick[0] = l, "req-1")).step(log, late);
        // slow runs on a pipeline of its own, not on late.
        assertNotSame(late, inner[0]);
        // Firing with 500 ends late with a TimedException carrying that delay and the name given
        // to the stage as its message.
        tick[0].onValue(500);
        TimedException e = assertInstanceOf(TimedException.class, timedOut.getNow(null));
        assertEquals(500, e.getDelay());
        assertEquals("req-1", e.getMessage());
        // Finishing the inner pipeline after the time-out must not end late a second time.
        inner[0].run();

        Pipeline inTime = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> done = ending(inTime);
        inTime.then(slow, new CancellableStage(new PassThroughInvoker(), l -> tick[1] = l, "req-2")).step(log, inTime);
        // inTime stays open until its inner pipeline finishes, and a tick after that ends nothing.
        assertFalse(done.isDone());
        inner[1].run();
        assertTrue(done.isDone());
        assertNull(done.get());
        tick[1].onValue(500);
    }
}
