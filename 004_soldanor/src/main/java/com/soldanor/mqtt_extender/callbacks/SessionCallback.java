package com.soldanor.mqtt_extender.callbacks;

/**
 * Runs the answers of a session's client on the session's runner.
 */
class SessionCallback implements Runner {

    private final SessionListener listener;

    SessionCallback(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run(Runnable task) {
        Session.runner(listener.session).run(task);
    }
}
