package com.soldanor.session.api;

import java.io.IOException;

public interface SessionCallback {
    void start();

    boolean isStopped();

    void stop();

    void onIOError(IOException error);

    void onError(Throwable error);
}
