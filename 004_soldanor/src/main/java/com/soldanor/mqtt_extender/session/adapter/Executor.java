/*
 * Abstraction for handing a Runnable to some chosen way of running it.
 */
package com.soldanor.mqtt_extender.session.adapter;

public interface Executor {
	public void execute(Runnable runnable);
}
