package com.soldanor.mqtt_client.internal.async;

/** Demo: a task that fails. */
final class FailureDemoTask implements AsyncTask<Void> {
    @Override
    public void execute(AsyncCallback<Void> callback) {
        callback.fail(new IllegalStateException());
    }
}
