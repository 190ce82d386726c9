package com.soldanor.net;

import com.soldanor.init.Logger;

import java.util.Iterator;
import java.util.ServiceLoader;

/** Finds the implementation of a service declared under META-INF/services. */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    /** Returns the first implementation found, or null when there is none. */
    public static <T> T lookup(Class<T> service, Logger log) {
        Iterator<T> it = ServiceLoader.load(service).iterator();
        if (it.hasNext()) {
            T found = it.next();
            log.info("Using " + found.getClass().getName() + " as " + service.getSimpleName());
            return found;
        }
        log.warn("No " + service.getName() + " declared");
        return null;
    }
}
