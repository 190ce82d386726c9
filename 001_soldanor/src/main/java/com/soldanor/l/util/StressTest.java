/*
 * Starts one Producer thread sharing a SharedQueue and two AtomicInteger counters, then waits one
 * second. It then starts Consumer threads with the same objects and waits only for the producer to
 * finish.
 */
package com.soldanor.l.util;

import java.util.concurrent.atomic.AtomicInteger;

public class StressTest {
    public static void main(String[] args) throws Exception {
        int n = 100;
        int mode = ByteSequence.getMode();
        int bound = 50;
        SharedQueue queue = new SharedQueue<>();
        AtomicInteger numThreads = new AtomicInteger(0);
        AtomicInteger lock = new AtomicInteger(0);
        Thread thread = new Thread(new Producer(queue, lock, numThreads));
        thread.start();
        int e = mode;
        Thread.sleep(1000L);
        Thread[] threads = new Thread[100];
        int i = 0;
        // In the default, nonzero mode the loop starts all 100 consumers.
        while (i < 100) {
            threads[i] = new Thread(new Consumer(lock, queue, numThreads));
            threads[i].start();
            ++i;
            if (e == 0) break;
        }
        thread.join();
    }
}
