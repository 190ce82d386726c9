package com.soldanor.net.channel.nio;

import com.soldanor.init.Logger;
import com.soldanor.util.timer.TimerContext;

import java.io.IOException;
import java.nio.channels.Selector;

/** The selector a listener thread waits on, with the timeout its waits use. */
public class SelectorHandle {

    private final String name;

    private final Selector selector;

    private final long timeout;

    private final Logger log;

    public SelectorHandle(String name, Selector selector, long timeout, boolean unused, Logger log) throws IOException {
        this.name = name;
        this.selector = selector != null ? selector : Selector.open();
        this.timeout = timeout;
        this.log = log;
    }

    public Selector getSelector() {
        return selector;
    }

    /**
     * Waits for events; the tasks, when given, run before and after the wait.
     * Returns the number of keys selected.
     */
    public int select(Runnable before, Runnable after, TimerContext context) throws IOException {
        if (before != null) {
            before.run();
        }
        int count = timeout > 0 ? selector.select(timeout) : selector.select();
        if (after != null) {
            after.run();
        }
        return count;
    }
}
