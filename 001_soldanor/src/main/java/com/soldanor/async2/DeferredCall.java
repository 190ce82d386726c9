/*
 * This TimerTask carries one invocation that DelayedDispatch deferred. When the timer fires, it
 * closes the owner's trace and then re-enters the owner with the request, both invokers, the
 * arguments and the pipeline captured here.
 */
package com.soldanor.async2;

import com.soldanor.async.MethodInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.init.DebugSwitch;

import java.util.TimerTask;

class DeferredCall extends TimerTask {

    final DelayedDispatch owner;
    final Stage request;
    final MethodInvoker onSuccess, onFailure;
    final Object[] args;
    final Pipeline completion;

    DeferredCall(DelayedDispatch owner, Stage request, MethodInvoker onSuccess,
            MethodInvoker onFailure, Object[] args, Pipeline completion) {
        String oldTag = CompletionCallback.getTag();
        this.owner = owner;
        this.request = request;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.args = args;
        this.completion = completion;
        if (DebugSwitch.isEnabled()) {
            CompletionCallback.setTag("");
        }
    }

    @Override
    public void run() {
        // The trace is released first, so the handle opened at scheduling closes once the delay
        // has passed, even if the dispatched call then throws.
        owner.release();
        DelayedDispatch.dispatchDeferred(owner, request, onSuccess, onFailure, args, completion);
    }

}
