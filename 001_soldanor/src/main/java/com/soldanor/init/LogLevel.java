package com.soldanor.init;

/** The log levels under the names the socket logging uses. */
public final class LogLevel {
    public static final Level ERROR = Level.ERROR;
    public static final Level WARN = Level.WARN;
    public static final Level INFO = Level.INFO;
    public static final Level DEBUG = Level.DEBUG;

    private LogLevel() {
    }
}
