/*
 * Forwards every logging call to a delegate Logger, but checks isSuppressed() first on each call,
 * so a subclass decides per call whether output goes through. When suppressed, message methods
 * return without reaching the delegate, and the isXxxEnabled queries return false instead of
 * asking it. Because the check is repeated on every call, its answer can change between two log
 * statements, and any side effect of isSuppressed() runs once per call.
 */
package com.soldanor.logging;

import com.soldanor.init.LogException;
import com.soldanor.init.Logger;

// Logger forwarding every call to a delegate unless suppressed.
public abstract class GuardedLogger extends Logger {
	/**
	 * Set once in the constructor; every unsuppressed call is passed on to it unchanged.
	 */
	private final Logger delegate;
	
	public GuardedLogger(Logger delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Consulted before every forwarded call in this class; a true result drops the message
	 * entirely, whatever its level.
	 */
	@Override
	public abstract boolean isSuppressed();
	
	@Override
	public void fatal(String s) {
		// Fatal is gated the same way as the lower levels; no level bypasses suppression.
		if (! isSuppressed()) {
			delegate.fatal(s);
		}
	}

	@Override
	public void fatal(LogException exception) {
		if (! isSuppressed()) {
			delegate.fatal(exception);
		}
	}

	/**
	 * Format and args reach the delegate as given; any formatting happens there and is skipped
	 * entirely when suppressed.
	 */
	@Override
	public void fatal(String format, Object[] args) {
		if (! isSuppressed()) {
			delegate.fatal(format, args);
		}
	}

	@Override
	public void fatal(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.fatal(message, throwable);
		}
	}

	/**
	 * Answers false while suppressed without asking the delegate, so callers that test this before
	 * building a message skip that work too.
	 */
	@Override
	public boolean isFatalEnabled() {
		if (! isSuppressed()) {
			return delegate.isFatalEnabled();
		} else {
			return false;
		}
	}

	@Override
	public void error(String s) {
		if (! isSuppressed()) {
			delegate.error(s);
		}
	}

	@Override
	public void error(LogException exception) {
		if (! isSuppressed()) {
			delegate.error(exception);
		}
	}

	@Override
	public void error(String s, Object[] args) {
		if (! isSuppressed()) {
			delegate.error(s, args);
		}
	}

	@Override
	public void error(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.error(message, throwable);
		}
	}

	/**
	 * The Detail variants follow the same gate as the plain message methods.
	 */
	@Override
	public void errorDetail(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.errorDetail(message, throwable);
		}
	}

	@Override
	public boolean isErrorEnabled() {
		if (! isSuppressed()) {
			return delegate.isErrorEnabled();
		} else {
			return false;
		}
	}

	@Override
	public void warn(String s) {
		if (! isSuppressed()) {
			delegate.warn(s);
		}
	}

	@Override
	public void warn(LogException exception) {
		if (! isSuppressed()) {
			delegate.warn(exception);
		}
	}

	@Override
	public void warn(String format, Object[] args) {
		if (! isSuppressed()) {
			delegate.warn(format, args);
		}
	}

	@Override
	public void warn(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.warn(message, throwable);
		}
	}

	@Override
	public void warnDetail(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.warnDetail(message, throwable);
		}
	}

	@Override
	public boolean isWarnEnabled() {
		if (! isSuppressed()) {
			return delegate.isWarnEnabled();
		} else {
			return false;
		}
	}

	@Override
	public void info(String s) {
		if (! isSuppressed()) {
			delegate.info(s);
		}
	}

	@Override
	public void info(LogException exception) {
		if (! isSuppressed()) {
			delegate.info(exception);
		}
	}

	@Override
	public void info(String format, Object[] args) {
		if (! isSuppressed()) {
			delegate.info(format, args);
		}
	}

	@Override
	public void info(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.info(message, throwable);
		}
	}

	@Override
	public boolean isInfoEnabled() {
		if (! isSuppressed()) {
			return delegate.isInfoEnabled();
		} else {
			return false;
		}
	}

	@Override
	public void debug(String s) {
		if (! isSuppressed()) {
			delegate.debug(s);
		}
	}

	/**
	 * LogException overloads are passed through untouched, like the other overloads.
	 */
	@Override
	public void debug(LogException exception) {
		if (! isSuppressed()) {
			delegate.debug(exception);
		}
	}

	@Override
	public void debug(String format, Object[] args) {
		if (! isSuppressed()) {
			delegate.debug(format, args);
		}
	}

	@Override
	public void debug(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.debug(message, throwable);
		}
	}

	@Override
	public void debugDetail(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.debugDetail(message, throwable);
		}
	}

	@Override
	public boolean isDebugEnabled() {
		if (! isSuppressed()) {
			return delegate.isDebugEnabled();
		} else {
			return false;
		}
	}

	@Override
	public void trace(String s) {
		if (! isSuppressed()) {
			delegate.trace(s);
		}
	}

	@Override
	public void trace(LogException exception) {
		if (! isSuppressed()) {
			delegate.trace(exception);
		}
	}

	@Override
	public void trace(String format, Object[] args) {
		if (! isSuppressed()) {
			delegate.trace(format, args);
		}
	}

	@Override
	public void trace(String message, Throwable throwable) {
		if (! isSuppressed()) {
			delegate.trace(message, throwable);
		}
	}

	/**
	 * As with the other levels, the delegate is asked only when not suppressed, and its own level
	 * setting decides the rest.
	 */
	@Override
	public boolean isTraceEnabled() {
		if (! isSuppressed()) {
			return delegate.isTraceEnabled();
		} else {
			return false;
		}
	}
}
