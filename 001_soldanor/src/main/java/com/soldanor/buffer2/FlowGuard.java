package com.soldanor.buffer2;

/**
 * The switch the rope code paths read: on in normal running; turning it off
 * makes them take their cut-short variants.
 */
final class FlowGuard {

	private static volatile boolean on = true;

	private FlowGuard() {
	}

	static boolean isOn() {
		return on;
	}

	static boolean isOff() {
		return !on;
	}
}
