package com.soldanor.buffer;

import com.soldanor.registry.internal.TaskQueueException;

/** The line of a session whose metadata adapter is told things while the session waits: actions run at once, in turn. */
final class DisconnectedHandler extends NotificationQueue {
    DisconnectedHandler(ConstructorTag tag) {
    }

    void enqueue(Action action) throws TaskQueueException {
        runInTurn(action);
    }
}
