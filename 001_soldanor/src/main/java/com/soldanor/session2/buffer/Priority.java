package com.soldanor.session2.buffer;

/** The priority a session's updates and deliveries run at, as a thread priority level. */
public enum Priority {
    NORMAL(Thread.NORM_PRIORITY);

    private final int level;

    Priority(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
