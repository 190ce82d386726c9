package com.soldanor.mqtt_extender.callbacks;

import java.util.concurrent.ExecutorService;

/**
 * This implementation of {@link Runner} uses an {@link ExecutorService}
 * to execute {@link Runnable}s asynchronously.
 * 
 *
 */
class ExecutorRunner implements Runner {

	ExecutorService executor;

	/**
	 * Creates a new {@link ExecutorRunner} using the input {@link ExecutorService}.
	 * 
	 * @param executor
	 *            The executor used to run the tasks
	 */
	public ExecutorRunner(ExecutorService executor) {
		this.executor = executor;
	}


	@Override
	public void run(Runnable session) {
		executor.execute(session);
	}
}
