/*
 * Tests WorkerGroup and BlockingTaskQueue with latches and polled thread states. The first two
 * tests create a group with newWorker, submit Message tasks that block on latches, and shut the
 * group down at the end. The queue tests use only threads and the queue. One turns on BaseContext
 * handle checks around 100000 offers; the other interrupts one of two waiting takers.
 */
package com.soldanor.timer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.Logger;
import com.soldanor.registry.Singleton;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class WorkerGroupTest {
    @Test
    void workerGroupRunsItsTasksOnItsThreadsAndHoldsBackPermitsWhileOverItsThrottle() throws Exception {
        // Both group tests call this before newWorker builds a group.
        Singleton.initialize(null, Logger.getLogger("test"));
        // The 0L is the throttle that the assertion message below calls a limit of 0; the second
        // test passes null there.
        WorkerGroup group = WorkerGroup.newWorker(new BaseContext("THROTTLED", null, false, null), 1, 1, 0L,
            Logger.getLogger("test"));
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<WorkerGroup> ranIn = new AtomicReference<>();
        // Records the group it runs in and blocks until released, so exactly one task is running
        // while permits are requested.
        group.submit(new Message(true) {
            public void process() {
                ranIn.set(WorkerGroup.currentWorker());
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        CountDownLatch acquired = new CountDownLatch(1);
        // acquirePermits is expected to block while the running task keeps the group over its
        // throttle, and to return once the task ends.
        new Thread(() -> {
            group.acquirePermits(new Semaphore(0));
            acquired.countDown();
        }).start();

        assertFalse(acquired.await(300, TimeUnit.MILLISECONDS), "one task running is over the limit of 0");
        release.countDown();
        assertTrue(acquired.await(5, TimeUnit.SECONDS));
        // currentWorker inside the task returns this group, so the task ran on the group's own
        // thread.
        assertSame(group, ranIn.get());
        group.shutdown();
    }

    @Test
    void workerGroupRunsAsManyTasksAtOnceAsItsMaximum() throws Exception {
        Singleton.initialize(null, Logger.getLogger("test"));
        // The third argument, 2, lets both tasks run at once. With one thread only the first task
        // would count down, and the 1 s wait below would fail.
        WorkerGroup group = WorkerGroup.newWorker(new BaseContext("WIDE", null, false, null), 1, 2, null,
            Logger.getLogger("test"));
        CountDownLatch together = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            group.submit(new Message(true) {
                public void process() {
                    together.countDown();
                    try {
                        together.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        assertTrue(together.await(1, TimeUnit.SECONDS), "the two tasks run at once");
        group.shutdown();
    }

    @Test
    void blockingTaskQueueWakesItsTakerForEachTaskWhileTheDebugFlagsAreSet() throws Exception {
        // Sets the handle checks before the run and clears them with null afterwards; the queue
        // must still wake its taker for every task while they are set.
        BaseContext.checkHandles(new int[4]);
        BlockingTaskQueue<Integer> queue = new BlockingTaskQueue<>();
        int count = 100000;
        Thread taker = new Thread(() -> {
            try {
                for (int i = 0; i < count; i++) {
                    queue.take();
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread, so a taker stuck on a lost wake-up does not keep the JVM alive.
        taker.setDaemon(true);
        taker.start();
        for (int i = 0; i < count; i++) {
            queue.offer(i);
        }
        taker.join(5000);
        // Cleared before the assertion, so a failing run does not leave the checks set for later
        // tests.
        BaseContext.checkHandles(null);
        assertFalse(taker.isAlive(), "a wake-up was lost with tasks queued");
    }

    /**
     * Two takers wait on an empty queue. Interrupting the second must not wake the first without a
     * task, and the first must still receive 7 when it is offered.
     */
    @Test
    void aTakerInterruptedWhileWaitingLeavesTheOtherTakersWaitingForTheirTask() throws Exception {
        BlockingTaskQueue<Integer> queue = new BlockingTaskQueue<>();
        AtomicReference<Integer> taken = new AtomicReference<>();
        Thread first = new Thread(() -> {
            try {
                taken.set(queue.take());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        first.start();
        Thread second = new Thread(() -> {
            try {
                queue.take();
            } catch (InterruptedException e) {
                // leaves the queue
            }
        });
        // Polls until the first taker is parked in take, so both takers are waiting before the
        // interrupt.
        while (first.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        second.start();
        while (second.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        second.interrupt();
        second.join(5000);
        // Gives any stray wake-up 200 ms to reach the first taker before its state is checked.
        Thread.sleep(200);
        assertSame(Thread.State.WAITING, first.getState(), "the first taker is woken with no task");
        queue.offer(7);
        first.join(5000);
        // assertSame works here because both 7s are boxed through Integer.valueOf, whose cache
        // returns one instance for small values.
        assertSame(7, taken.get());
    }
}
