/*
 * Session state whose describe returns a fixed label; the subscribe acknowledgement handler reads
 * its request.
 */
package com.soldanor.mqtt_extender.session3;

/**
 * State: pending
 */
public final class PendingState extends SessionState {
	@Override
	public String describe() {
		return label;
	}
	
	private final static String label = "".intern();
	
	PendingState(String reason, int code) {
		super(reason, code);
	}
}
