package com.soldanor.session;

import com.soldanor.kernel.StatusCode;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.ErrorCode;

/**
 * Receives what happens to a session: it gets ready, fails, ends, and how its subscriptions go.
 */
public interface SessionListener {

    void notifyEvent(ControlSession event);

    void notifyFailure(StatusCode statusCode, String statusMessage);

    boolean isConnected();

    void notifyEnd(String cause);

    void notifyReady(String sessionId);

    void notifyError(ErrorCode item, String message);

    void notifySubscribed(String name, ErrorCode item, String message);

    void notifyStateChanged(String name, boolean active);
}
