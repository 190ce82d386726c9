package com.soldanor.client;

import com.soldanor.async.ErrorListener;
import com.soldanor.util.Trace;

/** Told when the handling of a request ends: writes the failure it ended with, if any. */
class StageCallback implements ErrorListener {

    final Trace trace;

    StageCallback(SessionHandler handler, Trace trace) {
        this.trace = trace;
    }

    @Override
    public void onError(Throwable error) {
        if (error != null) {
            Session.logTag().warn("Request handling " + trace + " failed", error);
        }
    }
}
