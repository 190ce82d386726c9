package com.soldanor.net.channel;

/** Waits for a send of a session to be done. */
public interface TimedResult {

    boolean isWaiting();

    void signal();
}
