package com.soldanor.session.filter;

import com.soldanor.dispatch.Update;
import com.soldanor.filter.ConflationQueue;

/** The queue of a command-mode item's updates by key, as its session-side sender uses it. */
class ConflatingQueue extends ConflationQueue {

    ConflatingQueue(boolean conflating) {
        super(conflating);
    }

    /** An empty queue of the same kind, to start over. */
    ConflatingQueue renew() {
        return new ConflatingQueue(conflating);
    }

    @Override
    public Update peek(long now) {
        return (Update) super.peek(now);
    }

    @Override
    public Update poll(long now) {
        return (Update) super.poll(now);
    }

    @Override
    public boolean hasEndOfSnapshot() {
        return super.hasEndOfSnapshot();
    }

    @Override
    public void addDroppedCount(int count) {
        super.addDroppedCount(count);
    }
}
