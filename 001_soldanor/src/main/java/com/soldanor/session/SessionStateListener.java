package com.soldanor.session;

/** Runs the first step of a session's requests; a request that waits goes on to the controller's event handler. */
final class SessionStateListener implements StateListener {
    private final SessionController controller;

    SessionStateListener(SessionController controller, Object outer) {
        this.controller = controller;
    }

    @Override
    public void onRequest(ItemEntry entry) {
        if (SessionController.isDebugEnabled()) {
            AbstractSessionHandler.logger.debug("Request " + entry.request.getRequestName());
        }
        try {
            if (!SessionController.handleRequest(controller, entry)) {
                SessionController.getEventHandler(controller).onPending(entry);
            }
        } catch (Exception e) {
            SessionEventHandler.refuse(entry, e);
        }
    }
}
