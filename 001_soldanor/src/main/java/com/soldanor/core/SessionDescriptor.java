package com.soldanor.core;

import com.soldanor.protocol.RequestKind;

/** Names a state of the requests: its name, its index in the slot registry and its kind. */
public final class SessionDescriptor {
    public final String name;
    public final int index;
    public final RequestKind kind;

    public SessionDescriptor(String name, int index, RequestKind kind) {
        this.name = name;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
