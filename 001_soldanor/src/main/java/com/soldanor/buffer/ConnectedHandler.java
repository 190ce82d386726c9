package com.soldanor.buffer;

import com.soldanor.registry.internal.TaskQueueException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The line of a session whose metadata adapter is told things without the session waiting: the actions run
 * one after the other on a thread of their own, in turn with the notifications.
 */
final class ConnectedHandler extends NotificationQueue {
    private static final ExecutorService runner = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Session notifications");
        thread.setDaemon(true);
        return thread;
    });
    private CompletableFuture<Void> last = CompletableFuture.completedFuture(null);

    ConnectedHandler(ConstructorTag tag) {
    }

    synchronized void enqueue(final Action action) {
        last = last.thenRunAsync(() -> {
            try {
                runInTurn(action);
            } catch (TaskQueueException e) {
                MpnSubscriptionManager.getLog().error(e.getMessage(), e.getCause());
            }
        }, runner);
    }
}
