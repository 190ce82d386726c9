/*
 * Public, non-terminal session state that is constructed only inside the session3 package.
 */
package com.soldanor.mqtt_extender.session3;

/**
 * State: ready
 */
public final class ReadyState extends SessionState {
	@Override
	public boolean isTerminal() {
		return false;
	}
	
	ReadyState(String reason, int code) {
		super(reason, code);
	}
}
