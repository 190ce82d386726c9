package com.soldanor.util;

import com.soldanor.init.Level;
import com.soldanor.init.Logger;

/** LogUtils under the name the response reader and the session controller use. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void log(Logger logger, Level level, String message, Object context) {
        LogUtils.log(logger, level, message, context);
    }

    /** Writes a debug message about the session with the given log tag. */
    public static void log(Logger logger, String message, Object tag) {
        LogUtils.log(logger, Level.DEBUG, message, tag);
    }

    /** Writes a trace message about the session with the given log tag. */
    public static void trace(Logger logger, String message, Object tag) {
        LogUtils.log(logger, Level.TRACE, message, tag);
    }
}
