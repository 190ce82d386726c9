package com.soldanor.registry;

import com.soldanor.init.Logger;

/**
 * Handles the failure of a data adapter: without its data the server cannot go on, so it stops.
 */
public final class FailureNotifier {

    private FailureNotifier() {
    }

    public static void notifyFailure(String reason) {
        Logger.getLogger(FailureNotifier.class.getName()).fatal("Data adapter failure, the server stops: " + reason);
        Runtime.getRuntime().exit(1);
    }
}
