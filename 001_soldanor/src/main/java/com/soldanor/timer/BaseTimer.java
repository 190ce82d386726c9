package com.soldanor.timer;

/**
 * A timer run by a TimerContext. When its time comes, the context asks computeDelay() for the
 * time it is due (or -1 to drop it): if that time has come it calls fire() and asks again, else it
 * waits until then. A dropped timer is released.
 */
abstract class BaseTimer {
    private final TimerContext context;

    /** Whether the timer runs before the others due at the same time. */
    final boolean urgent;

    BaseTimer(TimerContext context, boolean urgent) {
        this.context = context;
        this.urgent = urgent;
    }

    /** Puts the timer in the context's queue, due at deadline (a System.currentTimeMillis() time). */
    void scheduleAt(long deadline) {
        context.schedule(this, deadline);
    }

    /** The time the timer is due at, or -1 when it is to be dropped. */
    public abstract long computeDelay();

    public abstract void fire();

    /** Called once the timer has been dropped. */
    public abstract void release();
}
