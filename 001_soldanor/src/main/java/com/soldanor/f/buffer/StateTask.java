package com.soldanor.f.buffer;

/**
 * Task storing a state change notification received by a slot listener.
 */
class StateTask implements Runnable {
    /**
     * Parent slot listener.
     */
    final SlotListener owner;

    /**
     * Name whose state changed.
     */
    final String name;

    /**
     * Notified state.
     */
    final boolean active;

    StateTask(SlotListener owner, String name, boolean active) {
        this.owner = owner;
        this.name = name;
        this.active = active;
    }

    /**
     * Forwards the notification to the cache of the parent buffer.
     */
    @Override
    public void run() {
        owner.buffer.getCache().notifyStateChanged(name, active);
    }
}
