/*
 * Non-terminal session state that only the session3 package can construct.
 */
package com.soldanor.mqtt_extender.session3;

/**
 * State: active
 */
public final class ActiveState extends SessionState {
	@Override
	public boolean isTerminal() {
		return false;
	}
	
	ActiveState(String reason, int code) {
		super(reason, code);
	}
}
