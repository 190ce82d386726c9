/*
 * A Message that LockedDispatch submits to a WorkerGroup, holding one invocation. run closes the
 * owner's trace, then re-enters the owner through dispatchLocked with the captured request,
 * invokers, arguments and pipeline.
 */
package com.soldanor.async2;

import com.soldanor.async.MethodInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.init.DebugSwitch;
import com.soldanor.timer.Message;

class LockedInvoke extends Message {

    final LockedDispatch owner;
    final Stage request;
    final MethodInvoker onSuccess, onFailure;
    final Object[] args;
    final Pipeline completion;

    LockedInvoke(LockedDispatch owner, boolean live, Stage request,
            MethodInvoker onSuccess, MethodInvoker onFailure, Object[] args,
            Pipeline completion) {
        super(live);
        String oldTag = CompletionCallback.getTag();
        this.owner = owner;
        this.request = request;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.args = args;
        this.completion = completion;
        if (oldTag == null) {
            DebugSwitch.setEnabled(DebugSwitch.isEnabled());
        }
    }

    @Override
    public void run() {
        // Releasing first closes the trace even if the dispatched call throws.
        owner.release();
        LockedDispatch.dispatchLocked(owner, request, onSuccess, onFailure, args, completion);
    }

}
