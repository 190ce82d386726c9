/*
 * Drives GuardedLogger's gate from the levels of three other loggers, read again on every log
 * call, so output resumes as soon as any one of them differs.
 */
package com.soldanor.logging;

import com.soldanor.init.Logger;
import java.util.concurrent.atomic.AtomicBoolean;

// Suppressed while the three watched loggers report the same level;
// the first mismatch is reported once to the owner.
class ConditionalLogger extends GuardedLogger {
	final LevelMonitor owner;
	
	final AtomicBoolean pending;

	final Logger primary;
	
	final Logger secondary;
	
	final Logger tertiary;
	
	final String message;
	
	ConditionalLogger(LevelMonitor owner, Logger delegate, Logger primary, Logger secondary, Logger tertiary, AtomicBoolean pending, String message) {
		super(delegate);
		this.owner = owner;
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.pending = pending;
		this.message = message;
	}

	@Override
	public boolean isSuppressed() {
		if ((primary.getLevel() == secondary.getLevel()) && (secondary.getLevel() == tertiary.getLevel())) {
			return true;
		} else {
			// compareAndSet from true to false lets exactly one caller, even among concurrent
			// threads, report each time the flag is true; the report carries the primary's level.
			boolean updated = pending.compareAndSet(true, false);

			if (updated) {
				LevelMonitor.reportMismatch(owner, message, primary.getLevel());
			}

			return false;
		}
	}
}
