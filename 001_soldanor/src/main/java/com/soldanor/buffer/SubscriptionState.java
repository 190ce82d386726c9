/*
 * Mutable holder of a request, a count, an active flag and a timestamp, read and written only
 * through static methods that take the instance. Each setter returns the value it stored, so it
 * can be used inline in an expression. The SubscribeTask constructor argument is ignored.
 * ItemNotifyTask reads the request, count and active flag when it builds a RequestTask.
 */
package com.soldanor.buffer;

import com.soldanor.util.SafeString;

class SubscriptionState {
    private SafeString request;
    private int count;
    private boolean active;
    private long timestamp;

    private SubscriptionState() {
    }

    SubscriptionState(SubscribeTask task) {
        this();
    }

    static SafeString setRequest(SubscriptionState state, SafeString request) {
        state.request = request;
        return request;
    }

    static int setCount(SubscriptionState state, int count) {
        state.count = count;
        return count;
    }

    static boolean setActive(SubscriptionState state, boolean active) {
        state.active = active;
        return active;
    }

    static long setTimestamp(SubscriptionState state, long timestamp) {
        state.timestamp = timestamp;
        return timestamp;
    }

    static int getCount(SubscriptionState state) {
        return state.count;
    }

    static long getTimestamp(SubscriptionState state) {
        return state.timestamp;
    }

    static SafeString getRequest(SubscriptionState state) {
        return state.request;
    }

    static boolean isActive(SubscriptionState state) {
        return state.active;
    }
}
