package com.soldanor.util;

import com.soldanor.init.Level;
import com.soldanor.init.Logger;

import java.net.Socket;

/** LogUtils under the name the connection acceptor uses. */
public final class SocketLog {
    private SocketLog() {
    }

    public static void log(Logger logger, Level level, String message, Socket socket) {
        LogUtils.log(logger, level, message, socket);
    }

    public static void log(Logger logger, Level level, String message, Throwable throwable, Socket socket) {
        LogUtils.log(logger, level, message, throwable, socket);
    }

    /** Logs, with the message, the settings the socket was opened with. */
    public static void logSettings(Logger logger, String message, Object settings, Socket socket) {
        LogUtils.log(logger, Level.DEBUG, message + settings, socket);
    }
}
