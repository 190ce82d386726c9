package com.soldanor.f.buffer;

/**
 * Task storing a ready notification received by a slot listener.
 */
class ReadyTask implements Runnable {
    /**
     * Parent slot listener.
     */
    final SlotListener owner;

    /**
     * Notified session id.
     */
    final String sessionId;

    ReadyTask(SlotListener owner, String sessionId) {
        this.owner = owner;
        this.sessionId = sessionId;
    }

    /**
     * Forwards the notification to the cache of the parent buffer.
     */
    @Override
    public void run() {
        owner.buffer.getCache().notifyReady(sessionId);
    }
}
