package com.soldanor.buffer;

import com.soldanor.registry.internal.TaskQueueException;
import com.soldanor.table.internal.AbstractPollingHandler;

import java.util.concurrent.Semaphore;

/**
 * Keeps in line what a session tells its metadata adapter of its subscriptions: one notification at a time
 * (acquire, release), the queued actions after the notifications before them.
 */
abstract class NotificationQueue {
    private final Semaphore turn = new Semaphore(1, true);

    void acquire() {
        turn.acquireUninterruptibly();
    }

    void release() {
        turn.release();
    }

    abstract void enqueue(Action action) throws TaskQueueException;

    /** Runs the action in its turn. */
    void runInTurn(Action action) throws TaskQueueException {
        acquire();
        try {
            action.execute();
        } catch (AbstractPollingHandler e) {
            throw new TaskQueueException("Session action failed", e);
        } finally {
            release();
        }
    }
}
