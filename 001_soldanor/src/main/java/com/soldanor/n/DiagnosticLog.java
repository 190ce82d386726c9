package com.soldanor.n;

import com.soldanor.init.Logger;

/** Logger of the management and monitoring code, and value conversions for the beans. */
public final class DiagnosticLog {

    private static final Logger logger = Logger.getLogger("com.soldanor.monitoring");

    private DiagnosticLog() {
    }

    public static Logger getLogger() {
        return logger;
    }

    /** @return the rate as a bean attribute value, rounded to two decimals. */
    public static Double toDouble(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
