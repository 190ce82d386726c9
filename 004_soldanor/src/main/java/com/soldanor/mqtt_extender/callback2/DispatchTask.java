package com.soldanor.mqtt_extender.callback2;

/**
 * A task that hands a pair of objects to a {@link Dispatcher}.
 */
class DispatchTask implements Runnable {
    final Dispatcher dispatcher;
    final Object first;
    final Object second;

    DispatchTask(Dispatcher dispatcher, Object left, Object right) {
        this.dispatcher = dispatcher;
        this.first = left;
        this.second = right;
    }

    /**
     * Pushes two objects, represented by a task pair, to the dispatcher.
     */
    @Override
    public void run() {
        TaskPair taskPair = new TaskPair(dispatcher, first, second);
        Dispatcher.dispatch(dispatcher, taskPair);
    }
}
