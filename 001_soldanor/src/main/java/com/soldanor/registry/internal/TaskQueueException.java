package com.soldanor.registry.internal;

import com.soldanor.table.internal.AbstractPollingHandler;

/** Thrown when a task cannot be queued, or fails in its queue. */
public class TaskQueueException extends AbstractPollingHandler {

    public TaskQueueException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
