/*
 * Callback that counts each finished operation on a SessionCallback and fires its completion
 * notice once allDone reports true. A failure is counted exactly like a success, and the exception
 * is not passed on.
 */
package com.soldanor.operations;

import com.soldanor.mpn.execution.Operation;
import com.soldanor.mpn.execution.OperationCallback;
import com.soldanor.session.api.SessionCallback;

class OperationListener implements OperationCallback {

    final OperationManager owner;
    final SessionCallback handle;

    OperationListener(OperationManager owner, SessionCallback handle) {
        super();

        this.owner  = owner;
        this.handle = handle;
    }

    @Override
    public void onComplete(Operation operation) {
        // The count must be updated before allDone is checked, or the last operation to finish
        // would never trigger notifyCompletion.
        this.handle.onOperationDone();

        if (this.handle.allDone())
            this.handle.notifyCompletion();
    }

    @Override
    public void onFailure(Operation operation, Throwable exception) {
        onComplete(operation);
    }

}
