package com.soldanor.timer;

/**
 * A target that is asked, each time its timer is due, whether the timer may still fire.
 */
public interface Gate extends Target {
    boolean open(long handle);
}
