package com.soldanor.timer;

import com.soldanor.util.timer.TimerContext;

/**
 * Hands out the timing objects of the server: the connectors a pool reports its times to and
 * the contexts of selector loops.
 */
public final class TimingFactory {

    private static final TimingFactory instance = new TimingFactory();

    private TimingFactory() {
    }

    public static TimingFactory getInstance() {
        return instance;
    }

    public TimerContext newContext() {
        return new TimerContext();
    }

    /** The connector receiving how long the tasks of the given pool waited in its queue. */
    public static Connector newPrimaryConnector(PoolStatistics executor) {
        return new Connector();
    }

    /** The connector receiving how long the tasks of the given pool took to run. */
    public static Connector newSecondaryConnector(PoolStatistics executor) {
        return new Connector();
    }
}
