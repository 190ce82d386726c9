/*
 * Exposes a shutdown command that starts a new WorkerThread. The constructor builds one without
 * starting it.
 */
package com.soldanor.jmx;

public class Minimal implements MinimalMBean {

    public static Minimal create() {
        return new Minimal();
    }

    private Minimal() {

        // load class
        new WorkerThread(null);
    }

    public void shutdown() {
        new WorkerThread(null).start();
    }
}
