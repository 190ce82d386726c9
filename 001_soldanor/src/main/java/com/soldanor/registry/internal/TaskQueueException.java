package com.soldanor.registry.internal;

/** Thrown when a task cannot be queued. */
public class TaskQueueException extends Exception {

    public TaskQueueException(String message, Throwable cause) {
        super(message, cause);
    }
}
