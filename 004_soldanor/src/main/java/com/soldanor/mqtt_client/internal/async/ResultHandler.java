/*
 * Callback that forwards a step's value to the receiver's complete method and its error to fail.
 */
package com.soldanor.mqtt_client.internal.async;

class ResultHandler implements AsyncCallback {
    final ResultReceiver target;

    ResultHandler(ResultReceiver target) {
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        target.complete(o);
    }

    @Override
    public void onError(Throwable e) {
        target.fail(e);
    }
}
