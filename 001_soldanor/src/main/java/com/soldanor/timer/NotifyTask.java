/*
 * Runnable that delivers one message to its owning dispatcher's listener, skipping delivery once
 * the listener is closed and logging any Throwable instead of letting it escape.
 */
package com.soldanor.timer;

class NotifyTask implements Runnable {
    final Message event;
    final Dispatcher owner;

    NotifyTask(Dispatcher owner, Message event) {
        this.owner = owner;
        this.event = event;
    }

    public void run() {
        try {
            if (owner.listener.isClosed()) return;
            owner.listener.onMessage(event);
        } catch (Throwable t) {
            LogManager.getLog().error(owner.name + logTag, t);
        }
    }

    private static final String logTag = "".intern();
}
