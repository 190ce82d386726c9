package com.soldanor.core;

import com.soldanor.init.Logger;
import com.soldanor.protocol.RequestKind;

/** Names a state of the requests: its name, its index in the slot registry and its kind. */
public final class SessionDescriptor {
    public final String name;
    public final int index;
    public final RequestKind kind;
    /** What the state stands for beyond its name (such as the fields of a schema); empty if nothing. */
    public final String details;

    public SessionDescriptor(String name, int index, RequestKind kind) {
        this(name, index, kind, "");
    }

    public SessionDescriptor(String name, int index, RequestKind kind, String details) {
        this.name = name;
        this.index = index;
        this.kind = kind;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    /** A session closed in this state lets go of it. */
    public void release(String sessionId) {
        Logger.getLogger("com.soldanor.sessions").debug("Session " + sessionId + " released from state " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
