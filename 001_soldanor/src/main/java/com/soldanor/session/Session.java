package com.soldanor.session;

/**
 * A client session, told to its listener as it goes.
 */
public abstract class Session {

    private final SessionListener listener;

    protected Session(SessionListener listener) {
        this.listener = listener;
    }

    public SessionListener getListener() {
        return listener;
    }
}
