/*
 * Checks that a BufferedIoTask awaited on a Pipeline writes through its ByteSink while the
 * session's diagnostics report the task's label, that the label is cleared once await returns, and
 * that the pipeline stays open until the sink's callback fires. The sink keeps the callback in a
 * one-slot array so the test can finish the write later. Completing it ends the pipeline with a
 * null error, and an IO error ends it with that same exception.
 */
package com.soldanor.async2;

import static org.junit.jupiter.api.Assertions.*;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.io.channel.ByteSink;
import com.soldanor.io.channel.IoCallback;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.TraceSession;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class IoTaskTest {

    @Test
    void writeTaskIsTracedUntilItCompletesAndItsOutcomeEndsThePipeline() throws Exception {
        TraceSession session = new TraceSession(new Diagnostics());
        // One-element arrays let the lambda hand the callback and the traced value back to the
        // test, because captured locals must be effectively final.
        IoCallback[] pending = new IoCallback[1];
        Object[] traced = new Object[1];
        ByteSink sink = (bytes, offset, callback) -> {
            pending[0] = callback;
            traced[0] = session.getDiagnostics().current();
            // The sink reports false and keeps the callback, so the write stays open until the
            // test calls the callback by hand.
            return false;
        };

        Pipeline ok = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> okEnd = new CompletableFuture<>();
        ok.addErrorListener(okEnd::complete);
        assertNotNull(ok.await(new BufferedIoTask(sink, new byte[] {1}, 0, session, "write")));
        assertEquals("write", String.valueOf(traced[0]));
        assertNull(session.getDiagnostics().current());
        assertFalse(okEnd.isDone());
        pending[0].onCompleted();
        // getNow is given a non-null default, so this passes only if the future was completed with
        // null, meaning the pipeline ended without an error.
        assertNull(okEnd.getNow(new Throwable()));

        IOException broken = new IOException();
        Pipeline failing = new Pipeline(null, new PassThroughInvoker());
        CompletableFuture<Throwable> failEnd = new CompletableFuture<>();
        failing.addErrorListener(failEnd::complete);
        failing.await(new BufferedIoTask(sink, new byte[] {1}, 0, session, "write"));
        // The second await overwrote pending[0], so this fails the second task's write, not the
        // first's.
        pending[0].onIoError(broken);
        assertSame(broken, failEnd.getNow(null));
    }
}
