/*
 * Gives the scheduling package's classes one shared logger, created once when the class loads.
 */
package com.soldanor.scheduling;

import com.soldanor.init.Logger;

/**
 * Il logger dello scheduling.
 */
final class Loggers {

    private static final Logger logger = Logger.getLogger("com.soldanor.scheduling");

    private Loggers() {
    }

    static Logger getLogger() {
        return logger;
    }
}
