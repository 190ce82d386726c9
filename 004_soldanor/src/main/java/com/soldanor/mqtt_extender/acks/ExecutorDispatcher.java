package com.soldanor.mqtt_extender.acks;

/**
 * Dispatcher running tasks on the executor of the owner's session.
 */
class ExecutorDispatcher implements Dispatcher {
    final SessionContext owner;

    ExecutorDispatcher(final SessionContext owner) {
        this.owner = owner;

    }

    /** {@inheritDoc} */
    @Override
    public void execute(final Runnable runnable) {
        ClientSession.executorOf(owner.session).execute(owner.session.getId(),
                runnable);
    }
}
