package com.soldanor.util.timer;

/**
 * Receives the values a meter samples: one at a time, or count of them summing to value.
 */
public interface SampleListener {
    void onSample(long value);

    void onSamples(int count, long value);
}
