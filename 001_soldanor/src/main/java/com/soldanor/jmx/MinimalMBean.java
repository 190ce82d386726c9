package com.soldanor.jmx;

/**
 * Management interface of Minimal, exposing only the shutdown operation.
 */
public interface MinimalMBean {

    /**
     * Starts the shutdown in a background thread.
     */
    void shutdown();
}
