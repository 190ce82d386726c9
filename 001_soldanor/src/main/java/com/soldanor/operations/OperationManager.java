package com.soldanor.operations;

import com.soldanor.mpn.execution.OperationCallback;
import com.soldanor.session.api.SessionCallback;

/** Hands out the callbacks that tell a {@link SessionCallback} of the end of each operation it waits for. */
class OperationManager {

    /** The callback to give each operation the handle waits for. */
    OperationCallback track(SessionCallback handle) {
        return new OperationListener(this, handle);
    }
}
