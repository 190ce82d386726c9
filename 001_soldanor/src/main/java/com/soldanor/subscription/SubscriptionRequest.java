package com.soldanor.subscription;

import com.soldanor.session.SessionInfo;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.util.SafeString;

/** The session a subscription is made for, as the subscription's checks see it. */
public interface SubscriptionRequest {
    /** The user the session was opened for. */
    SafeString getUser();

    /** The adapter set the session was opened on. */
    String getKey();

    /** The metadata adapter of the session's adapter set. */
    Diagnostics getMetadata();

    /** Whether the session may subscribe in raw mode. */
    boolean isRawAllowed();

    String getSessionId();

    /** What an error report tells of the session: its user. */
    default SessionInfo getSessionInfo() {
        return new SessionInfo(SafeString.valueOf(getUser()));
    }

    /** The session as the log names it. */
    default String getName() {
        return getSessionId();
    }
}
