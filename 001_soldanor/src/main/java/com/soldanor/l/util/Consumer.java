package com.soldanor.l.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * StressTest's consumer: polls the shared queue, counting the values taken, until it is empty
 * after the producer has set lock to 1.
 */
class Consumer implements Runnable {

    static final AtomicInteger taken = new AtomicInteger();

    final AtomicInteger lock;
    final SharedQueue<Integer> queue;
    final AtomicInteger numThreads;

    Consumer(AtomicInteger lock, SharedQueue<Integer> queue, AtomicInteger numThreads) {
        this.lock = lock;
        this.queue = queue;
        this.numThreads = numThreads;
    }

    @Override
    public void run() {
        numThreads.incrementAndGet();
        try {
            while (true) {
                boolean done = lock.get() == 1;
                if (queue.poll() != null) {
                    taken.incrementAndGet();
                } else if (done) {
                    return;
                }
            }
        } finally {
            numThreads.decrementAndGet();
        }
    }
}
