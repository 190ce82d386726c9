package com.soldanor.net.channel.ssl;

import com.soldanor.net.channel.BufferHandle;
import com.soldanor.net.channel.result.ReadStatus;

/** Bytes read from a connection: the buffer holding them, ready to be drained. */
public class PollResult {

    public final BufferHandle buffer;

    public final ReadStatus status;

    public PollResult(BufferHandle buffer, ReadStatus status) {
        this.buffer = buffer;
        this.status = status;
    }
}
