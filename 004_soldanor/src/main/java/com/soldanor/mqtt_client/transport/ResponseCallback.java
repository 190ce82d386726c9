/*
 * Declares the client's logging calls. Error, warn and debug come in a parameter form and a
 * Throwable form; info and trace come only in the parameter form.
 */
package com.soldanor.mqtt_client.transport;

/**
 * The client's logger.
 */
public interface ResponseCallback {

    void logError(String message, Object... parameters);

    void logError(String message, Throwable error);

    void logWarn(String message, Object... parameters);

    void logWarn(String message, Throwable error);

    void logInfo(String message, Object... parameters);

    void logDebug(String message, Object... parameters);

    void logDebug(String message, Throwable error);

    void logTrace(String message, Object... parameters);
}
