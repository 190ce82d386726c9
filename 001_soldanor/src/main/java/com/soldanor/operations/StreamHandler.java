package com.soldanor.operations;

import com.soldanor.buffer.Throttle;
import com.soldanor.client.SessionContext;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;

/**
 * The stream of a session the server opens for itself ({@link ConnectionFactory}): no client reads it, so
 * nothing holds an item back and nothing goes out.
 */
class StreamHandler implements Handler {

    final SessionContext owner;

    StreamHandler(SessionContext owner) {
        this.owner = owner;
    }

    @Override
    public void handle(ConnectionHandle handle, boolean flag) {
        /* no connection to serve */
    }

    @Override
    public boolean accepts(ItemStats item) {
        return true;
    }

    @Override
    public boolean dispatch(ItemStats item) {
        return false;
    }

    @Override
    public void onBlocked() {
        /* never blocked */
    }

    /* as a message of the session's queue it stays empty: nothing is written to it */

    @Override
    public void reset(long start, long end) {
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public long getLength() {
        return 0;
    }

    @Override
    public void complete() {
    }

    @Override
    public void attach(Handler previous) {
    }

    @Override
    public void retain() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public int getCapacity() {
        return 0;
    }

    /* no peer tells it anything */

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public boolean isRebind() {
        return false;
    }

    @Override
    public Throttle getControl() {
        return null;
    }
}
