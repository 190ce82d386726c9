package com.soldanor.server.threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.util.pool.ThreadPool;

/**
 * The thread pools of the data adapters, by adapter set and data adapter name, as their loader
 * registers them.
 */
public final class ThreadPools {

    private static final ThreadPools instance = new ThreadPools();

    private final Map<PrefixedName, ThreadPool> pools = new ConcurrentHashMap<PrefixedName, ThreadPool>();

    public static ThreadPools getInstance() {
        return instance;
    }

    public void register(PrefixedName adapter, ThreadPool pool) {
        pools.put(adapter, pool);
    }

    /** The pool of the data adapter, or null when it has none of its own. */
    public ThreadPool getPool(PrefixedName adapter) {
        return pools.get(adapter);
    }
}
