/*
 * Adapts a ThrowingTask to an AsyncTask; the callback completes with null only if the task returns
 * without throwing.
 */
package com.soldanor.mqtt_client.internal.async;

class ThrowingTaskAdapter implements AsyncTask<Void> {
    private final ThrowingTask task;

    ThrowingTaskAdapter(ThrowingTask task) {
        this.task = task;
    }

    @Override
    public void execute(AsyncCallback<Void> callback) throws Throwable {
        task.execute();
        callback.complete(null);
    }
}
