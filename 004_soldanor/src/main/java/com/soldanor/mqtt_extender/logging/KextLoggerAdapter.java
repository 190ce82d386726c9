/*
 * Adapts a KextLogger to the ResponseCallback logging interface. Each method passes its message,
 * together with either its varargs parameters or its Throwable, straight to the logger method of
 * the same level. Error, warn and debug accept both forms, while info and trace take only
 * parameters.
 */
package com.soldanor.mqtt_extender.logging;

import com.soldanor.kext.KextLogger;
import com.soldanor.mqtt_client.transport.ResponseCallback;

/**
 * Internal implementation of _ResponseCallback_ that delegates logging to the corresponding
 * _KextLogger_.
 * 
 */
public final class KextLoggerAdapter implements ResponseCallback {
    
    /**
     * Static, so one value is shared by every adapter; LoggerFactory reads and flips it.
     */
    public static boolean enabled;
    
    /**
     * Set once in the constructor; every call is forwarded to it with no level check or formatting
     * here.
     */
    private final KextLogger logger;
    
    public KextLoggerAdapter(KextLogger logger) {
        this.logger = logger;
    }

    /** {@inheritDoc} */
    @Override
    public void logError(String message, Object... parameters) {
        logger.error(message, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void logError(String message, Throwable ex) {
        logger.error(message, ex);
    }

    /** {@inheritDoc} */
    @Override
    public void logWarn(String message, Object... parameters) {
        logger.warn(message, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void logWarn(String message, Throwable e) {
        logger.warn(message, e);
    }

    /** {@inheritDoc} */
    @Override
    public void logInfo(String message, Object... parameters) {
        logger.info(message, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void logDebug(String message, Object... parameters) {
        logger.debug(message, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public void logDebug(String message, Throwable ex) {
        logger.debug(message, ex);
    }

    /** {@inheritDoc} */
    @Override
    public void logTrace(String message, Object... parameters) {
        logger.trace(message, parameters);
    }
    
}
