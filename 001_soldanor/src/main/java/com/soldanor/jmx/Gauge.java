package com.soldanor.jmx;

/** A level raised and lowered by events, with the highest level reached. */
final class Gauge {

    private int current;

    private int max;

    synchronized void raise() {
        if (++current > max) {
            max = current;
        }
    }

    synchronized void lower() {
        current--;
    }

    synchronized int getCurrent() {
        return current;
    }

    synchronized int getMax() {
        return max;
    }
}
