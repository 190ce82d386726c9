package com.soldanor.mqtt_extender.session3;

/**
 * A state of a client session, entered for a reason with a code; a state ends the session unless it says
 * otherwise.
 */
public abstract class SessionState {

	private final String reason;
	private final int code;

	SessionState(String reason, int code) {
		this.reason = reason;
		this.code = code;
	}

	public boolean isTerminal() {
		return true;
	}

	public String describe() {
		return reason + " (" + code + ")";
	}
}
