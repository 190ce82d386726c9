/*
 * Runs each task on ClientConnection.orderedExecutor for the owner scope's connection, passing
 * that connection's executionKey.
 */
package com.soldanor.mqtt_extender.session.adapter;

class RunnableExecutor implements Executor {
	RunnableExecutor(ConnectionScope owner) {
		this.owner = owner;
	}

	@Override
	public void execute(Runnable runnable) {
		ClientConnection.orderedExecutor(owner.connection).execute(owner.connection.executionKey(), runnable);
	}

	final ConnectionScope owner;
}
