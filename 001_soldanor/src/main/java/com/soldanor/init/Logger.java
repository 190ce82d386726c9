package com.soldanor.init;

import com.soldanor.logback_bridge.LoggingManager;
import com.soldanor.logback_bridge.MyLevel;
import com.soldanor.logback_bridge.MyLogger;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's logger: a named logger that writes through the logging bridge to the logging back
 * end set by configure(). Loggers are taken before logging is configured (static fields), so each
 * one finds its back-end logger on use and finds it again after every configure(); until then
 * warnings and errors go to System.err.
 */
public class Logger {
    private static final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    private static volatile LoggingManager manager;

    /** The names, in order of preference: the first one the configuration names is used. */
    private final String[] names;

    private volatile MyLogger target;

    /** For loggers that pass their calls on to another logger. */
    protected Logger() {
        this.names = null;
    }

    private Logger(String[] names) {
        this.names = names;
    }

    /**
     * Returns the logger with the given name; with more names, the logger writes to the first of
     * them that the logging configuration names, or to the first name if none is.
     */
    public static Logger getLogger(String... names) {
        return loggers.computeIfAbsent(String.join("\n", names), k -> new Logger(names.clone()));
    }

    /** Same as getLogger: a logger over alternative names. */
    public static Logger getMultiLogger(String... names) {
        return getLogger(names);
    }

    /** Same as getLogger. */
    public static Logger create(String... names) {
        return getLogger(names);
    }

    /** Sets the logging back end and configures it from configFile. */
    public static synchronized void configure(LoggingManager loggingManager, File configFile) throws Exception {
        loggingManager.configure(configFile);
        manager = loggingManager;
        for (Logger logger : loggers.values()) {
            logger.target = null;
        }
    }

    /** Adds a further configuration file to the back end set by configure(). */
    public static synchronized void addConfiguration(File configFile) throws Exception {
        if (manager == null) {
            throw new IllegalStateException("Logging not yet configured");
        }
        manager.addConfiguration(configFile);
        for (Logger logger : loggers.values()) {
            logger.target = null;
        }
    }

    /** Writes out the messages the back end still holds. */
    public static void flush() {
        LoggingManager current = manager;
        if (current != null) {
            current.flush();
        }
    }

    private MyLogger target() {
        MyLogger current = target;
        if (current == null) {
            synchronized (Logger.class) {
                LoggingManager currentManager = manager;
                if (currentManager == null) {
                    return StdErr.INSTANCE;
                }
                String name = names[0];
                for (String candidate : names) {
                    if (currentManager.isLoggerConfigured(candidate)) {
                        name = candidate;
                        break;
                    }
                }
                current = currentManager.getLogger(name, true);
                target = current;
            }
        }
        return current;
    }

    /** True when the calls are to be dropped; only loggers that pass their calls on may be. */
    public boolean isSuppressed() {
        return false;
    }

    /** The most detailed level enabled, or null when the logger is off. */
    public Level getLevel() {
        return Level.of(target().getLevel());
    }

    /** True when debug is off: the plain write()/log() messages are dropped. */
    public boolean isDisabled() {
        return !isDebugEnabled();
    }

    /** Same as isDisabled. */
    public boolean isSilenced() {
        return isDisabled();
    }

    /** Tells whether the plain write()/log() messages, written at debug level, are written. */
    public boolean isEnabled() {
        return isDebugEnabled();
    }

    /** Same as isEnabled. */
    public boolean isDebug() {
        return isDebugEnabled();
    }

    /** Writes a debug message. */
    public void write(String message) {
        debug(message);
    }

    /** Same as write. */
    public void log(String message) {
        debug(message);
    }

    /** Writes a debug message with the throwable. */
    public void writeError(String message, Throwable throwable) {
        debug(message, throwable);
    }

    /** Writes an error met where none was expected, with its stack trace. */
    public void logUnexpected(String message, Throwable throwable) {
        error(message, throwable);
    }

    /** Same as logUnexpected. */
    public void logException(String message, Throwable throwable) {
        error(message, throwable);
    }

    public boolean isEnabled(Level level) {
        return target().isEnabled(level.bridgeLevel);
    }

    /** Writes a message at the level; args fill the {} placeholders (may be null), throwable may be null. */
    public void log(Level level, String message, Object[] args, Throwable throwable) {
        target().log(level.bridgeLevel, message, args, throwable);
    }

    /** Writes the throwable's stack trace only while debug is enabled, else just its text. */
    private void logDetail(Level level, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            log(level, message, null, throwable);
        } else {
            log(level, message + " " + throwable, null, null);
        }
    }

    public void fatal(String s) {
        log(Level.FATAL, s, null, null);
    }

    public void fatal(LogException exception) {
        log(Level.FATAL, exception.getMessage(), null, exception);
    }

    public void fatal(String format, Object[] args) {
        log(Level.FATAL, format, args, null);
    }

    public void fatal(String message, Throwable throwable) {
        log(Level.FATAL, message, null, throwable);
    }

    public boolean isFatalEnabled() {
        return isEnabled(Level.FATAL);
    }

    public void error(String s) {
        log(Level.ERROR, s, null, null);
    }

    public void error(LogException exception) {
        log(Level.ERROR, exception.getMessage(), null, exception);
    }

    public void error(String format, Object[] args) {
        log(Level.ERROR, format, args, null);
    }

    public void error(String message, Throwable throwable) {
        log(Level.ERROR, message, null, throwable);
    }

    /** Writes the throwable's stack trace only while debug is enabled, else just its text. */
    public void errorDetail(String message, Throwable throwable) {
        logDetail(Level.ERROR, message, throwable);
    }

    /** Same as errorDetail. */
    public void softError(String message, Throwable throwable) {
        logDetail(Level.ERROR, message, throwable);
    }

    public boolean isErrorEnabled() {
        return isEnabled(Level.ERROR);
    }

    public void warn(String s) {
        log(Level.WARN, s, null, null);
    }

    public void warn(LogException exception) {
        log(Level.WARN, exception.getMessage(), null, exception);
    }

    public void warn(String format, Object[] args) {
        log(Level.WARN, format, args, null);
    }

    public void warn(String message, Throwable throwable) {
        log(Level.WARN, message, null, throwable);
    }

    public void warnDetail(String message, Throwable throwable) {
        logDetail(Level.WARN, message, throwable);
    }

    /** Same as warnDetail. */
    public void softWarn(String message, Throwable throwable) {
        logDetail(Level.WARN, message, throwable);
    }

    public boolean isWarnEnabled() {
        return isEnabled(Level.WARN);
    }

    public void info(String s) {
        log(Level.INFO, s, null, null);
    }

    public void info(LogException exception) {
        log(Level.INFO, exception.getMessage(), null, exception);
    }

    public void info(String format, Object[] args) {
        log(Level.INFO, format, args, null);
    }

    public void info(String message, Throwable throwable) {
        log(Level.INFO, message, null, throwable);
    }

    public void infoWithCause(String message, Throwable cause) {
        logDetail(Level.INFO, message, cause);
    }

    /** Same as infoWithCause. */
    public void notice(String message, Throwable cause) {
        logDetail(Level.INFO, message, cause);
    }

    /** Same as infoWithCause. */
    public void softInfo(String message, Throwable throwable) {
        logDetail(Level.INFO, message, throwable);
    }

    public boolean isInfoEnabled() {
        return isEnabled(Level.INFO);
    }

    public void debug(String s) {
        log(Level.DEBUG, s, null, null);
    }

    public void debug(LogException exception) {
        log(Level.DEBUG, exception.getMessage(), null, exception);
    }

    public void debug(String format, Object[] args) {
        log(Level.DEBUG, format, args, null);
    }

    public void debug(String message, Throwable throwable) {
        log(Level.DEBUG, message, null, throwable);
    }

    public void debugDetail(String message, Throwable throwable) {
        logDetail(Level.DEBUG, message, throwable);
    }

    public boolean isDebugEnabled() {
        return isEnabled(Level.DEBUG);
    }

    public void trace(String s) {
        log(Level.TRACE, s, null, null);
    }

    public void trace(LogException exception) {
        log(Level.TRACE, exception.getMessage(), null, exception);
    }

    public void trace(String format, Object[] args) {
        log(Level.TRACE, format, args, null);
    }

    public void trace(String message, Throwable throwable) {
        log(Level.TRACE, message, null, throwable);
    }

    public boolean isTraceEnabled() {
        return isEnabled(Level.TRACE);
    }

    /** Until logging is configured: warnings and errors to System.err. */
    private static final class StdErr implements MyLogger {
        static final StdErr INSTANCE = new StdErr();

        public MyLevel getLevel() {
            return MyLevel.WARN;
        }

        public boolean isEnabled(MyLevel level) {
            return level.compareTo(MyLevel.WARN) <= 0;
        }

        public void log(MyLevel level, String message, Object[] args, Throwable throwable) {
            if (isEnabled(level)) {
                System.err.println(level + " " + message);
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }
        }
    }
}
