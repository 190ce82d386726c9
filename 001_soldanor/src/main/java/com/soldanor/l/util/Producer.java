package com.soldanor.l.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * StressTest's producer: adds ITEMS values to the shared queue and takes every other one back
 * through its token, racing the consumers; then sets lock to 1 and waits until every value has been
 * taken exactly once, failing otherwise.
 */
class Producer implements Runnable {

    static final int ITEMS = 100000;

    final SharedQueue<Integer> queue;
    final AtomicInteger lock;
    final AtomicInteger numThreads;

    Producer(SharedQueue<Integer> queue, AtomicInteger lock, AtomicInteger numThreads) {
        this.queue = queue;
        this.lock = lock;
        this.numThreads = numThreads;
    }

    @Override
    public void run() {
        Consumer.taken.set(0);
        int reclaimed = 0;
        for (int i = 0; i < ITEMS; i++) {
            Deferred token = queue.add(i);
            if (i % 2 == 0 && token.getValue() != null) {
                reclaimed++;
            }
        }
        Consumer.taken.addAndGet(reclaimed);
        lock.set(1);
        while (numThreads.get() > 0 || !queue.isEmpty()) {
            Thread.yield();
        }
        if (Consumer.taken.get() != ITEMS) {
            throw new IllegalStateException(Consumer.taken.get() + " values taken of " + ITEMS);
        }
    }
}
