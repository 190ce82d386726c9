package com.soldanor.kernel.util;

import com.soldanor.session.SessionListener;

import java.util.concurrent.Executor;

/**
 * Where the notifications gathered for a group of sessions go: the listener that takes them and the
 * executor they are delivered on.
 */
public class Environment {
    private final Executor executor;
    private final SessionListener listener;

    public Environment(Executor executor, SessionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public Executor getExecutor() {
        return executor;
    }

    public SessionListener getListener() {
        return listener;
    }
}
