package com.soldanor.session.api;

import com.soldanor.session.SessionConfig;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;
import com.soldanor.session2.buffer.SessionBuffer;

import java.security.Principal;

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

    /** Whether the client cannot clear an item's snapshot by itself (it is sent the updates that do it). */
    boolean isClearSnapshotUnsupported();

    /** The user the session was opened for. */
    Principal getOwner();

    /** Whether the session's subscriptions go to it alone: a group it ends is taken off its connection first. */
    boolean isExclusive();
}
