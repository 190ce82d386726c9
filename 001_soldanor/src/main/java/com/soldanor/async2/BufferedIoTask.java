/*
 * Writes a byte array, from a given offset on, to a ByteSink as a single I/O task. The sink
 * reports the outcome through the callback that IoTask.run supplies, and that callback starts or
 * fails this task.
 */
package com.soldanor.async2;

import com.soldanor.io.channel.ByteSink;
import com.soldanor.io.channel.IoCallback;
import com.soldanor.util.TraceSession;

public class BufferedIoTask extends IoTask {

    private final ByteSink handler;
    private final byte[] bytes;
    private final int offset;

    public BufferedIoTask(ByteSink handler, byte[] bytes, int offset) {
        this.handler = handler;
        this.bytes = bytes;
        this.offset = offset;
    }

    public BufferedIoTask(ByteSink handler, byte[] bytes, int offset, TraceSession session, String traceName) {
        super(session, traceName);
        this.handler = handler;
        this.bytes = bytes;
        this.offset = offset;
    }

    @Override
    final boolean execute(IoCallback callback) {
        // IoTask.run discards the boolean that write returns.
        return handler.write(bytes, offset, callback);
    }

}
