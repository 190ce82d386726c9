package com.soldanor.f.buffer;

/**
 * Task storing an end notification received by a slot listener.
 */
class EndTask implements Runnable {
    /**
     * Parent slot listener.
     */
    final SlotListener owner;

    /**
     * Notified cause of the end.
     */
    final String cause;

    EndTask(SlotListener owner, String cause) {
        this.owner = owner;
        this.cause = cause;
    }

    /**
     * Forwards the end to the cache of the parent buffer.
     */
    @Override
    public void run() {
        owner.buffer.getCache().notifyEnd(cause);
    }
}
