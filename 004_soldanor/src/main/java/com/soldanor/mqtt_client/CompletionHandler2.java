package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.ErrorHandler;

/**
 * Fails the run of a {@link LatchedParallelTask} when one of its connections fails.
 */
public class CompletionHandler2 implements ErrorHandler {

    final LatchedParallelTask task;
    final AsyncCallback<Void> callback;

    CompletionHandler2(LatchedParallelTask task, AsyncCallback<Void> callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable error) {
        callback.fail(error);
    }
}
