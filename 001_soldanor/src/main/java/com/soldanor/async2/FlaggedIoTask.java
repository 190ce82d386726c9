/*
 * Asks a ListenHandler to handle with the stored reliable flag. The handler reports through the
 * callback from IoTask.run, which starts the task on completion or fails it on error.
 */
package com.soldanor.async2;

import com.soldanor.io.channel.IoCallback;
import com.soldanor.network.listen.ListenHandler;
import com.soldanor.util.TraceSession;

public class FlaggedIoTask extends IoTask {

    private final ListenHandler handler;
    private final boolean reliable;

    public FlaggedIoTask(ListenHandler handler, boolean reliable) {
        this.handler = handler;
        this.reliable = reliable;
    }

    public FlaggedIoTask(ListenHandler handler, boolean reliable, TraceSession session, String traceName) {
        super(session, traceName);
        this.handler = handler;
        this.reliable = reliable;
    }

    @Override
    final boolean execute(IoCallback callback) {
        return handler.handle(reliable, callback);
    }

}
