package com.soldanor.net.channel.nio;

import com.soldanor.init.Logger;
import com.soldanor.timer.BaseContext;
import com.soldanor.timer.WorkerGroup;

/** The thread pools that secure listeners do their TLS work on. */
public final class WorkerPools {

    private static WorkerGroup pool;

    private static WorkerGroup authPool;

    private WorkerPools() {
    }

    /** The pool shared by the secure listeners that do not ask for client certificates. */
    public static synchronized WorkerGroup createPool(Logger logger) {
        if (pool == null) {
            pool = create("TLS", logger);
        }
        return pool;
    }

    /** The pool shared by the secure listeners that ask for client certificates, whose handshakes take longer. */
    public static synchronized WorkerGroup createAuthPool(Logger logger) {
        if (authPool == null) {
            authPool = create("TLS-AUTH", logger);
        }
        return authPool;
    }

    private static WorkerGroup create(String name, Logger logger) {
        int threads = Runtime.getRuntime().availableProcessors();
        return WorkerGroup.newWorker(new BaseContext(name, null, true, null), threads, threads * 2, null, logger);
    }
}
