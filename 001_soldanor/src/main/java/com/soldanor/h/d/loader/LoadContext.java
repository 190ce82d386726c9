package com.soldanor.h.d.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Collects the inits of the adapters being loaded; start runs them, each on its own worker thread
 * with the adapter's class loader as context loader, and waits for all of them.
 */
public class LoadContext {
    private final List<Init> inits = new ArrayList<Init>();

    private static final class Init {
        final String description;
        final ClassLoader loader;
        final Callable<?> task;
        Throwable error;

        Init(String description, ClassLoader loader, Callable<?> task) {
            this.description = description;
            this.loader = loader;
            this.task = task;
        }
    }

    void add(String description, ClassLoader loader, Callable<?> task) {
        inits.add(new Init(description, loader, task));
    }

    /** @exception StartException for the first init (in the order added) that threw. */
    public void start() throws StartException {
        List<Thread> threads = new ArrayList<Thread>();
        for (final Init init : inits) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        init.task.call();
                    } catch (Throwable e) {
                        init.error = e;
                    }
                }
            }, "Init of " + init.description);
            thread.setContextClassLoader(init.loader);
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            boolean interrupted = false;
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        for (Init init : inits) {
            if (init.error != null) {
                throw new StartException("Init of " + init.description + " failed: " + init.error, init.error);
            }
        }
    }
}
