/*
 * Dispatches each Runnable to the executor of the owner's session, passing that session's id
 * alongside the task.
 */
package com.soldanor.mqtt_extender.acknowledgement;

class ExecutorAdapter implements TaskDispatcher {
    final SessionContext owner;

    ExecutorAdapter(SessionContext owner) {
        this.owner = owner;
    }
    
    @Override
    public void dispatch(Runnable r) {
        ClientSession.getExecutor(this.owner.session).execute(this.owner.session.getId(), r);
    }
}
