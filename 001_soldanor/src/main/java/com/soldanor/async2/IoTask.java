/*
 * Base for single-call I/O tasks that fail with IOException. run calls execute once with a
 * StreamCallbackAdapter, which turns the callback's outcomes into start or failure of this task.
 */
package com.soldanor.async2;

import com.soldanor.io.channel.IoCallback;
import com.soldanor.util.TraceSession;

import java.io.IOException;

abstract class IoTask extends ScopedTask1<IOException> {

    IoTask() {
    }

    IoTask(TraceSession session, String traceName) {
        super(session, traceName);
    }

    abstract boolean execute(IoCallback callback);

    @Override
    public final void run() {
        execute(new StreamCallbackAdapter(this));
    }

    static void failWith(IoTask task, IOException error) {
        task.onError(error);
    }

}
