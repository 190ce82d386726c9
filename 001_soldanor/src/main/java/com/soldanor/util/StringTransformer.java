package com.soldanor.util;

import com.soldanor.cache.RefCountMap;

/**
 * Shares one copy of each string among its users: acquire gives the copy in use for an equal
 * string (the string itself if none), release drops a use; the copy goes with its last use.
 */
public class StringTransformer {
    private final RefCountMap<String> shared = new RefCountMap<String>();

    public String acquire(String value) {
        String current = shared.acquire(value);
        return current == null ? value : current;
    }

    public void release(String value) {
        shared.release(value);
    }
}
