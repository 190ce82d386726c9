package com.soldanor.client;

import com.soldanor.http.ParseContext;
import com.soldanor.init.Level;

/** Decides how much the answers to a client tell. */
final class Access {

    private Access() {
    }

    /** Whether the answer to the request may tell the details: only while the request log is at debug level. */
    static boolean allows(ParseContext parser, Object logContext) {
        return Session.logTag().isEnabled(Level.DEBUG);
    }
}
