/*
 * Adapts a java.util.concurrent ExecutorService to this package's Executor by passing each task
 * straight to it.
 */
package com.soldanor.mqtt_extender.session.adapter;

import java.util.concurrent.ExecutorService;

class ExecutorBridge implements Executor {
	public ExecutorBridge(ExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void execute(Runnable runnable) {
		this.executor.execute(runnable);
	}
	
	ExecutorService executor;

}
