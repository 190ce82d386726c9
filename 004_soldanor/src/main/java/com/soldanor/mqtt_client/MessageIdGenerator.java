package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.IdSupplier;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An {@link IdSupplier} generating increasing message IDs; while suspended
 * it supplies {@code -1}.
 */
public class MessageIdGenerator implements IdSupplier {

    private static final int INITIAL_ID = 0;
    private final AtomicInteger idCounter = new AtomicInteger(INITIAL_ID);
    private final AtomicBoolean suspended = new AtomicBoolean(true);

    MessageIdGenerator() {
    }

    @Override
    public Integer getId() {
        if (!suspended.get()) {
            // packet ids run from 1 to 65535, then start again at 1
            return Math.floorMod(idCounter.getAndIncrement(), 65535) + 1;
        }
        return -1;
    }

    public void reset() {
        suspend();
        idCounter.set(INITIAL_ID);
    }

    public void advanceTo(int storedId) {
    	idCounter.set(Math.max(idCounter.get(), storedId));
    }

    void suspend() {
        suspended.set(true);
    }

    void resume() {
        suspended.set(false);
    }
}
