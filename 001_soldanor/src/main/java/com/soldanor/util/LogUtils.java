package com.soldanor.util;

import com.soldanor.init.Level;
import com.soldanor.init.Logger;

import java.net.Socket;

/**
 * Writes log messages about a connection or a session, naming it after the message: a socket by
 * its remote address, anything else by its text. The message is only put together when the level
 * is enabled.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(Logger logger, Level level, String message, Object context) {
        log(logger, level, message, null, context);
    }

    public static void log(Logger logger, Level level, String message, Throwable throwable, Object context) {
        if (logger.isEnabled(level)) {
            Object name = context instanceof Socket ? ((Socket) context).getRemoteSocketAddress() : context;
            logger.log(level, message + " (" + name + ")", null, throwable);
        }
    }
}
