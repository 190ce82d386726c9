package com.soldanor.session2;

import com.soldanor.init.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Runs the sessions' queued work on its own pool of session threads. */
public class SessionManager {
    private static final Logger logger = Logger.getLogger("soldanor.sessions");

    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public SessionManager(String name, int threads) {
        for (int i = 0; i < threads; i++) {
            SessionThread thread = new SessionThread(this, name + " " + i);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void submit(Runnable task) {
        queue.add(task);
    }

    /** Runs the next task of the manager, waiting for one. */
    static void processNext(SessionManager manager) throws InterruptedException {
        manager.queue.take().run();
    }

    static Logger getLogger() {
        return logger;
    }
}
