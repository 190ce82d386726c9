package com.soldanor.kernel.engine;

import com.soldanor.util.pool.ThreadPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thread pools the requests of a client may be run on, by pool name.
 */
public final class PoolRegistry {
    private static final PoolRegistry instance = new PoolRegistry();

    private final Map<String, ThreadPool> pools = new ConcurrentHashMap<String, ThreadPool>();

    public static PoolRegistry getInstance() {
        return instance;
    }

    public void register(ThreadPool pool) {
        pools.put(pool.getName(), pool);
    }

    /** The pool of that name, or null when none is registered under it. */
    public ThreadPool getPool(String name) {
        return pools.get(name);
    }
}
