/*
 * Tests a small async pipeline runner. Its main method must print 42 without its 500 ms timeout
 * firing, and timeouts set on pipelines must not leave extra threads alive once they have elapsed.
 * Output is captured by swapping System.out and System.err for in-memory streams, which are
 * restored before asserting.
 */
package com.soldanor.mqtt_client.internal.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AsyncRunnerTest {

    @Test
    void mainPrintsTheDoubledValueWithinItsTimeout() throws Exception {
        // The real streams are kept so the finally block can put them back. The replacement
        // streams flush on every println, so nothing printed is lost before it is read.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(errors, true));
        try {
            AsyncRunner.main(new String[0]);
            // past the pipeline's 500 ms timeout, which must not fire
            Thread.sleep(800);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("42", printed.toString().trim());
        // A timeout that fired would show up as TimeoutException text on the captured error
        // stream, and that text becomes the failure message.
        assertFalse(errors.toString().contains("TimeoutException"), errors.toString());
    }

    @Test
    void pipelineTimeoutsLeaveNoThreadBehindOnceTheyHaveRun() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Running one task first makes the executor create its worker thread now, so that
            // thread is already in the count taken next.
            executor.submit(() -> { }).get();
            int before = Thread.activeCount();
            for (int i = 0; i < 3; i++) {
                // Three pipelines are started, each with a 50 ms timeout. The 500 ms sleep gives
                // every timeout time to elapse before threads are counted again.
                AsyncRunner.runAsync(executor, () -> { }).then(new ErrorPrinter()).setTimeout(50, TimeUnit.MILLISECONDS);
            }
            Thread.sleep(500);
            // An unchanged Thread.activeCount() means whatever ran the timeouts has ended. The
            // count is an estimate over the current thread group.
            assertEquals(before, Thread.activeCount());
        } finally {
            executor.shutdown();
        }
    }
}
