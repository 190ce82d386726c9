package com.soldanor.dispatch;

/** Told when a data adapter (or stream) starts and stops. */
public interface Lifecycle {
    void start();

    void stop();
}
