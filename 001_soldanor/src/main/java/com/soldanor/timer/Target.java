package com.soldanor.timer;

/**
 * What a timer runs when it fires, with the value it was scheduled with.
 */
public interface Target {
    void run(long handle);
}
