package com.soldanor.mqtt_client.internal.async;

/** Demo: supplies the start value of the main pipeline. */
final class MainSource implements AsyncTask<Integer> {
    @Override
    public void execute(AsyncCallback<Integer> callback) {
        callback.complete(21);
    }
}
