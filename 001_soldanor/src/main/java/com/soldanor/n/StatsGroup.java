package com.soldanor.n;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named group of ids under statistics; counts every id added, for rate meters.
 */
class StatsGroup {

    final String name;

    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    private final MonotonicSampler added = new MonotonicSampler();

    StatsGroup(String name) {
        this.name = name;
    }

    void add(String id) {
        ids.add(id);
        added.record();
    }

    void remove(String id) {
        ids.remove(id);
    }

    static MonotonicSampler getCounter(StatsGroup group) {
        return group.added;
    }
}
