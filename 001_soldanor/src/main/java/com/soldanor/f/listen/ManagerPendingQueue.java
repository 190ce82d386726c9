package com.soldanor.f.listen;

/** The queue of a session manager: its times count from the reference time of the manager's client. */
class ManagerPendingQueue extends PendingQueue {
    private final SessionManager manager;

    ManagerPendingQueue(SessionManager manager, Object unused) {
        this.manager = manager;
    }

    @Override
    long origin() {
        return SessionManager.getRequestOptions(manager).getReferenceTime();
    }
}
