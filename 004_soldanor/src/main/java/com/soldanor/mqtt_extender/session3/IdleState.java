/*
 * Package-private, non-terminal session state, built only inside the session3 package.
 */
package com.soldanor.mqtt_extender.session3;

/**
 * State: idle
 */
final class IdleState extends SessionState {
	@Override
	public boolean isTerminal() {
		return false;
	}
	
	IdleState(String reason, int code) {
		super(reason, code);
	}
}
