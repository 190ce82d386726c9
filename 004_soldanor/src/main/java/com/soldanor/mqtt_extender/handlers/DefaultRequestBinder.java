/*
 * Wraps the given data in a pending request, lets the caller attach a result handler and a
 * callback, then hands that request to the owning dispatcher on execute.
 */
package com.soldanor.mqtt_extender.handlers;

class DefaultRequestBinder<R> implements RequestBinder<R> {
	
	private final PendingRequest<R> pending;
	final RequestDispatcher owner;

	public DefaultRequestBinder(RequestDispatcher o, Object data) {
		owner = o;
		pending = new PendingRequest<R>(data);
	}

	/**
	 * Returns this so that setup calls can chain before execute.
	 */
	@Override
	public DefaultRequestBinder<R> withHandler(ResultHandler<R> rh) {
		pending.setHandler(rh);
		return this;
	}
	
	@Override
	public DefaultRequestBinder<R> withCallback(RequestCallback c) {
		pending.setCallback(c);
		return this;
	}
	
	@Override
	public void execute() {
		RequestDispatcher.dispatch(owner, pending);
	}

}
