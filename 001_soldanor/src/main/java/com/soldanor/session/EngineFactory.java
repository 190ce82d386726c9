package com.soldanor.session;

import com.soldanor.core.ConnectionInfo;
import com.soldanor.f.listen.RequestOptions;
import com.soldanor.f.listen.StreamEngine;
import com.soldanor.session2.buffer.StreamStatus;

/** Makes the stream engines of remote-peer sessions, in the mode it is set to. */
public class EngineFactory {
    private final SessionBridge.Mode mode;

    public EngineFactory(SessionBridge.Mode mode) {
        this.mode = mode;
    }

    /**
     * An engine for a session on the connection, with the client's options, reporting to status;
     * implicitTid tells that the client names no table ids of its own.
     */
    public StreamEngine createEngine(ConnectionInfo info, boolean implicitTid, RequestOptions options, StreamStatus status) {
        return new StreamEngine(mode, status);
    }
}
