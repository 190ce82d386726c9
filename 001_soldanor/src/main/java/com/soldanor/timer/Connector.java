package com.soldanor.timer;

import com.soldanor.util.timer.SampleListener;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the times a pool measures (queue waits or executions, in milliseconds) to the listeners
 * attached to it, once started.
 */
public class Connector {

    private final CopyOnWriteArrayList<SampleListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String name;

    public void addListener(SampleListener listener) {
        listeners.add(listener);
    }

    public void start(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void sample(long millis) {
        if (name == null) {
            return;
        }
        for (SampleListener listener : listeners) {
            listener.onSample(millis);
        }
    }
}
