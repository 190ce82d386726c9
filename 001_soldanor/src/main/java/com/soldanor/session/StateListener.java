package com.soldanor.session;

/** Runs the requests a session handler is given. */
public interface StateListener {
    void onRequest(ItemEntry entry);
}
