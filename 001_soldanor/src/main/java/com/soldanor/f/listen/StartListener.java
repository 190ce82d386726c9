package com.soldanor.f.listen;

import com.soldanor.async.ErrorListener;

/** Told how a session manager's session started: it is logged, and a session that failed to start is stopped. */
class StartListener implements ErrorListener {
    private final SessionManager manager;

    StartListener(SessionManager manager, Object unused) {
        this.manager = manager;
    }

    @Override
    public void onError(Throwable error) {
        if (error == null) {
            SessionManager.getRegistry().info("Session on " + manager.getServerName() + " open");
        } else {
            SessionManager.getRegistry().warn("Session on " + manager.getServerName() + " could not start: " + error);
            manager.stopSession();
        }
    }
}
