package com.soldanor.logging;

import com.soldanor.init.Level;
import com.soldanor.init.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gives loggers that stay silent while three watched loggers are set to the same level, and writes
 * to its own logger a warning, once per guarded logger, when their levels first differ.
 */
public class LevelMonitor {
	private final Logger reportTo;

	public LevelMonitor(Logger reportTo) {
		this.reportTo = reportTo;
	}

	/** A logger passing its calls to delegate only while the watched loggers' levels differ. */
	public Logger guard(Logger delegate, Logger primary, Logger secondary, Logger tertiary, String message) {
		return new ConditionalLogger(this, delegate, primary, secondary, tertiary, new AtomicBoolean(true), message);
	}

	static void reportMismatch(LevelMonitor owner, String message, Level level) {
		owner.reportTo.warn(message + " " + level);
	}
}
