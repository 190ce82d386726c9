package com.soldanor.buffer;

/** Turns a rate per second into the rate per millisecond that a Ratio holds. */
final class FrequencyConverter {
    private FrequencyConverter() {
    }

    static float toRatio(double perSecond) {
        return (float) (perSecond / 1000.0);
    }
}
