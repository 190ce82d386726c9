package com.soldanor.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server's parts want done when the server stops: stop() runs the registered actions,
 * the latest first, once each.
 */
public final class Lifecycle {

    private static final List<Runnable> onStop = new ArrayList<Runnable>();

    private Lifecycle() {
    }

    public static synchronized void register(Runnable action) {
        onStop.add(action);
    }

    public static void stop() {
        List<Runnable> actions;
        synchronized (Lifecycle.class) {
            actions = new ArrayList<Runnable>(onStop);
            onStop.clear();
        }
        for (int i = actions.size() - 1; i >= 0; i--) {
            actions.get(i).run();
        }
    }
}
