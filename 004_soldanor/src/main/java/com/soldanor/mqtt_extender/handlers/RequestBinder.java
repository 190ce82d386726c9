/*
 * Fluent setup for a request: attach a handler and a callback, then execute it.
 */
package com.soldanor.mqtt_extender.handlers;

interface RequestBinder<R> {
	public RequestBinder<R> withHandler(ResultHandler<R> rh);
	public RequestBinder<R> withCallback(RequestCallback c);
	public void execute();
}
