/*
 * Runs the stress program's main under a 60-second preemptive limit, then checks that Consumer's
 * shared taken counter equals Producer.ITEMS.
 */
package com.soldanor.l.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class StressTestTest {

    @Test
    void theMainRunsAndEndsWithEveryValueTakenOnce() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> StressTest.main(new String[0]));
        assertEquals(Producer.ITEMS, Consumer.taken.get());
    }
}
