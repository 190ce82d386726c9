/*
 * Passes buffer notifications to the environment's listener without blocking the caller. Each
 * method only submits a task to the environment's executor and returns, so the listener runs on an
 * executor thread.
 */
package com.soldanor.f.buffer;

import com.soldanor.kernel.util.Environment;
import com.soldanor.subscription.ErrorCode;

/**
 * Hands the notifications a {@link TaskBuffer} flushes on to the listener of its environment, on
 * the environment's executor.
 */
class SharedListener {
    private final Environment environment;

    SharedListener(Environment environment) {
        this.environment = environment;
    }

    void notifyEnd(final String cause) {
        // The executor is fetched when the call is made, but the listener is fetched only when the
        // task runs.
        environment.getExecutor().execute(() -> environment.getListener().notifyEnd(cause));
    }

    void notifyReady(final String sessionId) {
        environment.getExecutor().execute(() -> environment.getListener().notifyReady(sessionId));
    }

    void notifyStateChanged(final String name, final boolean active) {
        environment.getExecutor().execute(() -> environment.getListener().notifyStateChanged(name, active));
    }

    void notifyError(final ErrorCode item, final String message) {
        environment.getExecutor().execute(() -> environment.getListener().notifyError(item, message));
    }
}
