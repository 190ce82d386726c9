/*
 * Tests the timer package against one TimerContext that is shut down after each test. Gated
 * timers, repeating timers and timer slots deliver the handle they run with into a blocking queue,
 * and each test polls that queue with timeouts. HandlePool token bookkeeping and DecayingAverage
 * reads are checked without threads.
 */
package com.soldanor.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimerTest {

    /**
     * Shared by every timer in a test; stop() shuts it down after each test so no thread outlives
     * it.
     */
    private final TimerContext context = new TimerContext("test timers");
    /**
     * Each target adds the handle it is run with, which lets the tests tell which timer fired.
     */
    private final BlockingQueue<Long> runs = new LinkedBlockingQueue<Long>();

    @AfterEach
    void stop() {
        context.shutdown();
    }

    /**
     * Returns null when nothing runs within five seconds.
     */
    private Long nextRun() throws InterruptedException {
        return runs.poll(5, TimeUnit.SECONDS);
    }

    /**
     * The gate refuses handle 1, so the timer due now never runs. Timer 2 runs once, not before
     * its deadline, and 200 ms of silence shows neither timer runs again.
     */
    @Test
    void gatedTimerRunsOnceAtItsDeadlineUnlessItsGateIsClosed() throws Exception {
        long now = System.currentTimeMillis();
        context.schedule(new Gate() {
            public void run(long handle) {
                runs.add(handle);
            }

            public boolean open(long handle) {
                return handle != 1;
            }
        }, 1, now);
        context.schedule(runs::add, 2, now + 50);

        assertEquals(Long.valueOf(2), nextRun());
        assertTrue(System.currentTimeMillis() >= now + 50);
        assertNull(runs.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void repeatingTimerRunsEveryPeriodUntilCancelled() throws Exception {
        // Starts now with a 20 ms period; each of the first three runs delivers handle 0.
        RepeatingTimer timer = context.repeat(runs::add, System.currentTimeMillis(), 20);
        for (int i = 0; i < 3; i++) {
            assertEquals(Long.valueOf(0), nextRun());
        }
        timer.cancel();
        // Waits and then clears the queue, so a run already under way when cancel was called does
        // not count as a run after it.
        Thread.sleep(100);
        runs.clear();
        assertNull(runs.poll(200, TimeUnit.MILLISECONDS));
    }

    /**
     * take disarms the slot and returns non-null, and its target stays silent past the 100 ms
     * deadline. Re-armed with handle 8, the slot fires once and is no longer armed afterwards.
     */
    @Test
    void slotRunsItsArmedTargetUnlessTakenBack() throws Exception {
        TimerSlot slot = context.newSlot();
        Target target = runs::add;
        assertTrue(slot.arm(target, 7, System.currentTimeMillis() + 100));
        assertTrue(slot.isArmed());
        assertNotNull(slot.take());
        assertFalse(slot.isArmed());
        assertNull(runs.poll(300, TimeUnit.MILLISECONDS));

        assertTrue(slot.arm(target, 8, System.currentTimeMillis() + 50));
        assertEquals(Long.valueOf(8), nextRun());
        assertFalse(slot.isArmed());
    }

    /**
     * With both handles lent, the count is 2 and peekSize reports 10. A token is good for one
     * return only: returning it again, or returning a token from another pool, yields null and
     * leaves the count alone. peekSize then reads 20, and 0 once nothing is lent.
     */
    @Test
    void handlePoolCountsTheHandlesLentUntilTheirTokensComeBack() {
        HandlePool pool = new HandlePool();
        Handle small = () -> 10;
        Handle big = () -> 20;
        Object first = pool.toToken(small);
        Object second = pool.toToken(big);
        assertEquals(2, pool.getCount());
        assertEquals(10, pool.peekSize());

        assertEquals(small, pool.fromToken(first));
        assertNull(pool.fromToken(first));
        assertNull(pool.fromToken(new HandlePool().toToken(big)));
        assertEquals(1, pool.getCount());
        assertEquals(20, pool.peekSize());
        assertEquals(big, pool.fromToken(second));
        assertEquals(0, pool.peekSize());
    }

    /**
     * One sample of 10, read twice: both reads stay within 1 of 10, so reading does not decay the
     * average.
     */
    @Test
    void readingTheDecayingAverageLeavesItAsItIs() {
        DecayingAverage average = new DecayingAverage(false);
        average.add(10, System.currentTimeMillis());
        assertEquals(10, average.average(), 1);
        assertEquals(10, average.average(), 1);
    }
}
