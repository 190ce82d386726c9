package com.soldanor.session;

/** The kind of a session: INTERNAL for the sessions the server opens for itself, with no client behind them. */
public final class SessionStatus extends SessionConfig {

    public static final SessionStatus INTERNAL = new SessionStatus();

    private SessionStatus() {
    }
}
