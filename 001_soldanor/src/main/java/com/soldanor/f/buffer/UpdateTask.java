package com.soldanor.f.buffer;

import com.soldanor.subscription.ErrorCode;

/**
 * Task storing an error notification received by a slot listener.
 */
class UpdateTask implements Runnable {
    /**
     * Parent slot listener.
     */
    final SlotListener owner;
    
    /**
     * Notified error.
     */
    final ErrorCode item;
    
    /**
     * Message notified with the error.
     */
    final String key;
    
    UpdateTask(SlotListener owner, ErrorCode item, String message) {
        this.owner = owner;
        this.item = item;
        this.key = message;
    }

    /**
     * Forwards the error to the cache of the parent buffer.
     */
    @Override
    public void run() {
        owner.buffer.getCache().notifyError(item, key);
    }
}
