package com.soldanor.util;

import com.soldanor.init.Level;

/** LogUtils under the name the request handlers use. */
public final class Logger {
    private Logger() {
    }

    /** Writes a debug message about the given session or connection. */
    public static void log(com.soldanor.init.Logger logger, String message, Object context) {
        LogUtils.log(logger, Level.DEBUG, message, context);
    }

    public static void log(com.soldanor.init.Logger logger, Level level, String message, Object context) {
        LogUtils.log(logger, level, message, context);
    }

    public static void log(com.soldanor.init.Logger logger, Level level, String message, Throwable throwable, Object context) {
        LogUtils.log(logger, level, message, throwable, context);
    }

    public static void logAt(com.soldanor.init.Logger logger, Level level, String message, Object context) {
        LogUtils.log(logger, level, message, context);
    }
}
