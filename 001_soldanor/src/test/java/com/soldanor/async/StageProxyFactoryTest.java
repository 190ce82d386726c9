/*
 * Tests StageProxyFactory: the proxy it makes for a one-method stage interface forwards a call to
 * the stage of the pipeline passed as last argument and ends that pipeline, and an interface with
 * a second method is refused.
 */
package com.soldanor.async;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StageProxyFactoryTest {

    interface Echo extends ChainableStage<Echo> {
        @StageMethod
        StageOutcome echo(String text, Pipeline p);
    }

    interface TwoMethods extends ChainableStage<TwoMethods> {
        @StageMethod
        StageOutcome first(Pipeline p);

        StageOutcome second(Pipeline p);
    }

    static class EchoStage implements Echo {
        final List<Object> calls = new ArrayList<>();

        public StageOutcome echo(String text, Pipeline p) {
            calls.add(text);
            calls.add(p);
            return null;
        }

        public Echo get() {
            return this;
        }
    }

    @Test
    void proxyCallRunsTheStageMethodOnThePipelinePassedLast() {
        EchoStage stage = new EchoStage();
        Pipeline p = new Pipeline(stage, new PassThroughInvoker());
        List<Throwable> ends = new ArrayList<>();
        p.addErrorListener(ends::add);

        // The empty anonymous body makes a subclass whose generic superclass records Echo; the
        // proxy is not the stage, yet the call reaches it with the same arguments and ends p with
        // null.
        Echo proxy = new StageProxyFactory<Echo>() {}.get();
        assertNotSame(stage, proxy);
        assertNull(proxy.echo("hello", p));

        assertEquals(List.of("hello", p), stage.calls);
        assertEquals(1, ends.size());
        assertNull(ends.get(0));
    }

    @Test
    void interfaceWithMoreThanOneMethodIsRejected() {
        // Rejected at construction although only first carries @StageMethod.
        assertThrows(IllegalArgumentException.class, () -> new StageProxyFactory<TwoMethods>() {});
    }
}
