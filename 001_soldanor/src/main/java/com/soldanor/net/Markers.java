package com.soldanor.net;

/**
 * The markers whose presence lets the startup task skip its final stop. None is granted here:
 * get() answers null, so that check stays in force.
 */
final class Markers {

    private Markers() {
    }

    static String[] get() {
        return null;
    }
}
