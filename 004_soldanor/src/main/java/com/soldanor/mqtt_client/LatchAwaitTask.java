/*
 * Blocks until the latch reaches zero, then completes the callback with a null result.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.ThrowingTask;

import java.util.concurrent.CountDownLatch;

public class LatchAwaitTask implements ThrowingTask {
    private final LatchedParallelTask owner;
    private final CountDownLatch latch;
    private final AsyncCallback callback;

    LatchAwaitTask(LatchedParallelTask owner, CountDownLatch latch, AsyncCallback callback) {
        this.owner = owner;
        this.latch = latch;
        this.callback = callback;
    }

    @Override
    public void execute() throws Throwable {
        // If this thread is interrupted, await throws out of execute and the callback is never
        // completed.
        latch.await();
        callback.complete((Object) null);
    }

}
