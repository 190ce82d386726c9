package com.soldanor.logging;

import com.soldanor.init.Level;
import com.soldanor.init.Logger;
import com.soldanor.util.LogUtils;

import java.net.Socket;

/** LogUtils under the name the channel connection uses. */
public final class SocketLogger {
	private SocketLogger() {
	}

	public static void log(Logger logger, Level level, String message, Socket socket) {
		LogUtils.log(logger, level, message, socket);
	}
}
