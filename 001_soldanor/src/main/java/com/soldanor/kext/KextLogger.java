/*
 * Declares the logging calls a KEXT makes: for each of the levels trace, debug, info, warn, error
 * and fatal, a plain message, a message with a throwable, a pattern with an array of parameters,
 * and a check whether the level is enabled; info, warn and error also have a soft variant that
 * takes a message and a throwable.
 */
package com.soldanor.kext;

/**
 * The logger a KEXT writes through; it is a facade to a logger of the server's logging.
 */
public interface KextLogger {
    void debug(String message);
    void debug(String message, Throwable exception);
    void debug(String pattern, Object[] parameters);
    boolean isDebugEnabled();
    void error(String message);
    void error(String message, Throwable th);
    void error(String pattern, Object[] parameters);
    void softError(String message, Throwable exception);
    boolean isErrorEnabled();
    void info(String message);
    void info(String message, Throwable th);
    void info(String pattern, Object[] parameters);
    void softInfo(String message, Throwable th);
    boolean isInfoEnabled();
    void trace(String message);
    void trace(String message, Throwable th);
    void trace(String pattern, Object[] parameters);
    boolean isTraceEnabled();
    void warn(String message);
    void warn(String message, Throwable th);
    void warn(String pattern, Object[] parameters);
    void softWarn(String message, Throwable exception);
    boolean isWarnEnabled();
    void fatal(String message);
    void fatal(String message, Throwable th);
    void fatal(String pattern, Object[] parameters);
    boolean isFatalEnabled();
}
