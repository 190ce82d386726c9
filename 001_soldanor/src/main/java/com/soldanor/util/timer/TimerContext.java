package com.soldanor.util.timer;

/**
 * The timing context a selector loop is handed by the registry: it names the thread that owns it.
 */
public final class TimerContext {

    private final Thread owner = Thread.currentThread();

    public Thread getOwner() {
        return owner;
    }
}
