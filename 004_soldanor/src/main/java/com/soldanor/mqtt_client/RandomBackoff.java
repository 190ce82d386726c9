/*
 * Sleeps a random time below a fixed maximum and counts how many backoffs have run.
 */
package com.soldanor.mqtt_client;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class RandomBackoff {

     final long maxDelayMillis;
     int attempts = 0;

    public RandomBackoff(long maxDelayMillis) {
        this.maxDelayMillis = maxDelayMillis;
    }
    
    void backoff() {
        int count = attempts;
        try {
            // The draw runs from 0 to maxDelayMillis - 1, e.g. 0 to 999 ms for 1000; a maximum of
            // zero or less throws IllegalArgumentException.
            TimeUnit.MILLISECONDS.sleep(ThreadLocalRandom.current().nextLong(maxDelayMillis));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An interrupted sleep is only printed and still counts as an attempt.
        this.attempts = ++count;
    }
}
