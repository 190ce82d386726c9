/*
 * Checks that the multiplexer runs tasks that share one source key in submission order, and that
 * the text collector appends one fixed-format sample per call.
 */
package com.soldanor.kext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.kext.monitor.KextExtensibleTextCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class KextThreadingServicesTest {

    @Test
    void theMultiplexerRunsTheTasksOfASourceInOrder() throws Exception {
        KextMultiplexer<String> multiplexer = KextThreadingServices.createMultiplexer("test", 1, 4,
            getClass().getClassLoader(), KextLoggingServices.getLogger("test"));
        // The tasks run on pool threads, so the list is synchronized and the latch lets the test
        // wait for all 20.
        final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            // Every task uses the same key, which is what makes the order of their runs checkable.
            multiplexer.execute("source", () -> {
                ran.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            assertEquals(i, ran.get(i).intValue());
        }
    }

    @Test
    void theTextCollectorWritesEachKextSampleOnce() {
        final KextMonitorInternalBean bean = new KextMonitorInternalBean() {};
        final StringBuilder text = new StringBuilder();
        // The instance initializer of an anonymous subclass calls appendTextSample from within the
        // collector type, twice on the same bean.
        new KextExtensibleTextCollector(false) {
            {
                appendTextSample(text, bean);
                appendTextSample(text, bean);
            }
        };
        String sample = "Sessions 0, threads 0, pool queue 0, used memory 0";
        // A bean with no overrides reports zeros, and the two calls give two samples joined with
        // no separator.
        assertEquals(sample + sample, text.toString());
    }
}
