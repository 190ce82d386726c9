package com.soldanor.dispatch;

import java.util.concurrent.ThreadFactory;

/** Makes the daemon thread that dispatches a data adapter's updates, named after the data adapter. */
class ExecutorThreadFactory implements ThreadFactory {
    private final AbstractItemDispatcher dispatcher;
    private final String sourceName;

    ExecutorThreadFactory(AbstractItemDispatcher dispatcher, String sourceName) {
        this.dispatcher = dispatcher;
        this.sourceName = sourceName;
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "Dispatcher " + sourceName);
        thread.setDaemon(true);
        return thread;
    }
}
