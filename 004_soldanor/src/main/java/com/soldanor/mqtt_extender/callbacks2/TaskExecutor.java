package com.soldanor.mqtt_extender.callbacks2;

/**
 * Runs {@link Runnable} instances through the executor of the connection held by the current
 * {@link Session}.
 * 
 */
class TaskExecutor implements Executor {
    
    final Session owner;
    
    /**
     * 
     * @param owner
     *            The _Session_ from which the executor is retrieved.
     */
    TaskExecutor(Session owner) {
        
        this.owner = owner;
    }

    @Override
    public void execute(Runnable task) {
        
        ClientConnection.getExecutor(owner.connection).execute(owner.connection.getSessionId(), task);
    }

}
