package com.soldanor.session.api;

import com.soldanor.session.SessionConfig;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;
import com.soldanor.session2.buffer.SessionBuffer;

public interface ControlSession {
    SessionController controllerFor(SessionBuffer buffer);

    ConnectionHandle createConnection(long id, boolean active);

    boolean isReady();

    ConnectionHandle createConnection(float ratio);

    Handler createHandler(long start, long end);

    SessionConfig getConfig();

    boolean isActive();

    boolean isClosing();

    boolean isConnected();
}
