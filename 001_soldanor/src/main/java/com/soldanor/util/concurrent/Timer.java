package com.soldanor.util.concurrent;

/**
 * A named timer whose background thread is a daemon, so pending tasks never keep the server alive.
 */
public class Timer extends java.util.Timer {

    public Timer(String name) {
        super(name, true);
    }
}
