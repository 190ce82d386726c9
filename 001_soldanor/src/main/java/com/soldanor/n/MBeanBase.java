package com.soldanor.n;

import com.soldanor.monitor.SampledBean;

/**
 * Base of the statistics beans of this package. Keeps the object names under which the beans
 * were registered.
 */
public abstract class MBeanBase extends SampledBean {

    private static volatile String[] names = new String[0];

    /** @return the object names registered so far; never null. */
    public static String[] getNames() {
        return names;
    }

    static synchronized void addName(String name) {
        String[] grown = java.util.Arrays.copyOf(names, names.length + 1);
        grown[names.length] = name;
        names = grown;
    }

    /** @return whether the name was registered. */
    static synchronized boolean removeName(String name) {
        java.util.List<String> kept = new java.util.ArrayList<String>(java.util.Arrays.asList(names));
        boolean removed = kept.remove(name);
        names = kept.toArray(new String[0]);
        return removed;
    }

    static synchronized void clearNames() {
        names = new String[0];
    }
}
