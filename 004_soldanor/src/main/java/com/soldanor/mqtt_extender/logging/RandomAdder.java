/*
 * Each run adds a pseudo-random value from 0 to 999 inclusive to the shared AtomicInteger,
 * atomically, so concurrent runs lose no addition.
 */
package com.soldanor.mqtt_extender.logging;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

final class RandomAdder implements Runnable {

    final AtomicInteger r;
    
    final Random rand;
    
    RandomAdder(AtomicInteger r, Random rand) {
        
        this.r = r;
        this.rand = rand;
    }

    @Override
    public void run() {
        
        r.addAndGet(rand.nextInt(1000));
    }

}
