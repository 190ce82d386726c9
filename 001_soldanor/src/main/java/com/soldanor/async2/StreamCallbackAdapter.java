/*
 * Bridges an IoCallback to its IoTask. Completion starts the task, a Throwable fails it through
 * failWithThrowable, and an IOException reaches the task's onError through IoTask.failWith. The
 * callback reports itself as non-blocking, so onBlocked is treated as unreachable.
 */
package com.soldanor.async2;

import com.soldanor.io.channel.IoCallback;

import java.io.IOException;

class StreamCallbackAdapter implements IoCallback {

    static final boolean assertionsDisabled = !IoTask.class.desiredAssertionStatus();
    final IoTask task;

    StreamCallbackAdapter(IoTask task) {
        this.task = task;
    }

    @Override
    public void onCompleted() {
        task.start();
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void onBlocked() {
        // never expected to be invoked, since this callback is not blocking
        if (!assertionsDisabled) {
            // This is raised only when assertions are enabled for IoTask.
            throw new AssertionError();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        task.failWithThrowable(error);
    }

    @Override
    public void onIoError(IOException error) {
        IoTask.failWith(task, error);
    }

}
