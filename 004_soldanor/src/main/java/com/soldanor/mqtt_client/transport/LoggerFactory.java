package com.soldanor.mqtt_client.transport;

/**
 * Gives the client its loggers from the {@link LoggerProvider} set, or loggers that log nothing
 * when none is set. The provider must be set before the classes that log are loaded.
 */
public final class LoggerFactory {

    private static final ResponseCallback SILENT = new ResponseCallback() {
        public void logError(String message, Object... parameters) {}
        public void logError(String message, Throwable error) {}
        public void logWarn(String message, Object... parameters) {}
        public void logWarn(String message, Throwable error) {}
        public void logInfo(String message, Object... parameters) {}
        public void logDebug(String message, Object... parameters) {}
        public void logDebug(String message, Throwable error) {}
        public void logTrace(String message, Object... parameters) {}
    };

    private static volatile LoggerProvider provider;

    private LoggerFactory() {
    }

    public static void setLoggerProvider(LoggerProvider loggerProvider) {
        provider = loggerProvider;
    }

    public static ResponseCallback getLogger(String name) {
        LoggerProvider current = provider;
        return current == null ? SILENT : current.getLogger(name);
    }
}
