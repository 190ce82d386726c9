/*
 * Demo task that completes on an executor thread about 100 milliseconds after being started, for
 * exercising pipeline timeouts.
 */
package com.soldanor.mqtt_client.internal.async;

import java.util.concurrent.ExecutorService;

/** Demo: completes after a short sleep on the given executor. */
final class TimeoutDemoTask implements AsyncTask<Void> {
    private final ExecutorService executor;

    TimeoutDemoTask(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void execute(final AsyncCallback<Void> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    callback.complete(null);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the callback fails instead of completing, so
                    // exactly one outcome is delivered.
                    callback.fail(e);
                }
            }
        });
    }
}
