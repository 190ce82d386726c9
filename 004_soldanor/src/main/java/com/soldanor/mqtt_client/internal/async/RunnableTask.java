/*
 * Adapts a plain Runnable to an AsyncTask: it runs the Runnable, then completes the callback with
 * null.
 */
package com.soldanor.mqtt_client.internal.async;

class RunnableTask implements AsyncTask<Void> {
    private final Runnable runnable;

    RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void execute(AsyncCallback<Void> callback) {
        runnable.run();
        callback.complete(null);
    }
}
