package com.soldanor.session.api;

import java.io.IOException;

public interface SessionCallback {
    void start();

    boolean isStopped();

    void stop();

    void onIOError(IOException error);

    void onError(Throwable error);

    /** One of the operations the callback waits for has ended. */
    void onOperationDone();

    /** Whether every operation the callback waits for has ended. */
    boolean allDone();

    /** Told once, when every operation has ended. */
    void notifyCompletion();
}
