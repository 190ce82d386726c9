package com.soldanor.mqtt_client.internal.async;

/**
 * One iteration of repeatAsync: calls the callback with its index.
 */
class RepeatIteration implements StepAction {
    private final Callback<Integer> callback;
    private final int index;

    RepeatIteration(Callback<Integer> callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void execute(Object input, AsyncCallback next) throws Throwable {
        callback.call(index, next);
    }
}
