package com.soldanor.session2;

import com.soldanor.buffer.SlotRegistry;

/** A request of a stream connection cut short: by a newer request, or by the end of its session. */
public class Interrupt extends RuntimeException {

    /** Cut short by a newer request, which does (or does not) expect the cached state. */
    public Interrupt(boolean expectCache) {
        super(expectCache ? "replaced by a request expecting the cached state" : "replaced by a newer request");
    }

    /** Cut short by the end of the session, of the kind the registry tells. */
    public Interrupt(SlotRegistry registry) {
        super("session ended: " + registry);
    }
}
