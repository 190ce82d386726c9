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
}
