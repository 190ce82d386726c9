package com.soldanor.core;

import com.soldanor.protocol.RequestKind;

/** The kinds sessions are opened with: by default, or with a schema the client names by number. */
public final class Schemas {
    /** The kind of a session opened with no schema. */
    public static final int DEFAULT = 0;

    private Schemas() {
    }

    public static SessionDescriptor create(int id, String schema) {
        return new SessionDescriptor(id == DEFAULT ? "DEFAULT" : "SCHEMA " + id, id, RequestKind.ACTIVE, schema);
    }
}
