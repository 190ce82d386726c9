/*
 * Adapts an ExecutorService to the package's Executor interface by handing each task straight to
 * it.
 */
package com.soldanor.mqtt_extender.packetflow;

import java.util.concurrent.ExecutorService;

class ExecutorAdapter implements Executor {
    ExecutorService executor;

    public ExecutorAdapter(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
