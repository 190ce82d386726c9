package com.soldanor.timer;

/**
 * A timer holding at most one armed target at a time, which either runs at its deadline or is
 * taken back before.
 */
public interface TimerSlot {
    /**
     * Arms the slot with target, to run with value at deadline; false when pointless, as the slot
     * is already due earlier.
     */
    boolean arm(Target target, long value, long deadline);

    /** Takes the armed target back, so it will not run; null if there is none. */
    Target take();

    boolean isArmed();
}
