package com.soldanor.mqtt_extender.session.adapter;

/**
 * Hands a new event built from the two objects to the dispatcher.
 */
class PostTask implements Runnable {

	PostTask(EventDispatcher owner, Object tag, Object actor) {
		this.owner = owner;
		this.first = tag;
		this.second = actor;
	}
	
	@Override
	public void run() {
		DispatchEvent task = new DispatchEvent(owner, first, second);
		EventDispatcher.dispatch(owner, task);
	}
	
	final EventDispatcher owner;
	final Object first, second;
}
