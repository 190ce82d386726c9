package com.soldanor.session;

/** Runs the second step of the requests that wait on it (the start or update of a subscription). */
public interface EventHandler {
    void onPending(ItemEntry entry);
}
