package com.soldanor.async;

/**
 * Receives a long value.
 */
public interface LongListener
{
    void onValue(long value);
}
