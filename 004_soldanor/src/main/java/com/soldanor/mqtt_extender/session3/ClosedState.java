/*
 * Session state whose describe override returns a fixed label constant; isTerminal is inherited
 * unchanged.
 */
package com.soldanor.mqtt_extender.session3;

/**
 * State: closed
 */
public final class ClosedState extends SessionState {
	@Override
	public String describe() {
		return label;
	}
	
	private final static String label = "".intern();
	
	ClosedState(String reason, int code) {
		super(reason, code);
	}
}
