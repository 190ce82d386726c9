package com.soldanor.core;

import com.soldanor.init.Logger;

/** The server's kernel, as its management side reaches it. */
public final class Kernel {
    private Kernel() {
    }

    /** Stops the server process; the start's shutdown hook closes the server's parts. */
    public static void shutdown(String reason) {
        Logger.getLogger("soldanor.server").info("Shutdown requested " + reason);
        System.exit(0);
    }
}
