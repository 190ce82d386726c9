/*
 * Runs count iterations on the executor, each passing its Integer to PublishIdCallback, then waits
 * through LatchAwaitTask and finishes with CompletionHandler2; both later steps receive the
 * caller's callback.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.AsyncRunner;
import com.soldanor.mqtt_client.internal.async.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class LatchedParallelTask implements AsyncTask<Void> {

    final int count;
    final ExecutorService executor;
    final String label;
    final Client client;

    LatchedParallelTask(Client client, int n, ExecutorService executor, String label) {
        this.client = client;
        this.count = n;
        this.executor = executor;
        this.label = label;
    }

    @Override
    public void execute(AsyncCallback<Void> callback)
        throws Throwable {
        // A new latch sized to count is made on each execute call and shared by the per-iteration
        // callbacks and the await step; a negative count makes CountDownLatch throw
        // IllegalArgumentException.
        CountDownLatch latch = new CountDownLatch(count);
        AsyncRunner.repeatAsync(executor, count, new PublishIdCallback(this, latch))
            .then(new LatchAwaitTask(this, latch, callback))
            .then(new CompletionHandler2(this, callback));
    }
}
