package com.soldanor.timer;

/**
 * A delayed timer that runs its target with a fixed handle.
 * If the target is also a {@link Gate}, the gate is asked each time the
 * delay is computed whether the timer may still fire.
 * As soon as the timer fires, all the references to the target are released.
 */
class GatedTimer extends DelayedTimer {

    private Target target;
    private Gate gate;
    private final long handle;
    
    /**
     * Constructs a GatedTimer
     * @param target the runnable or gate
     * @param handle the value passed to the target
     * @param deadline the initial deadline
     */
    GatedTimer(TimerContext ctx, Target target, long handle, long deadline) {
      super(ctx, deadline);
      this.handle = handle;
      this.target = target;
      // The gate is the target itself, cast once; null when the target is not a Gate, so
      // computeDelay skips the check.
      this.gate = target instanceof Gate ?
              (Gate)target : null;
    }

    @Override
    public long computeDelay() {
        if (target==null) {
            // After fire the target is released, so the timer never reschedules.
            return -1;
        } else if (gate==null) {
            // fallback to parent implementation
            return super.computeDelay();
        } else {
            // If the gate approves, fall back to the parent implementation.
            if (gate.open(handle)) {
                return super.computeDelay();
            }
            else {
                // the gate is closed: do not schedule
                return -1;
            }
        }
    }

    @Override
    public void fire() {
        target.run(handle);
        // release resources
        target = null;
        // Clearing both fields makes any later computeDelay return -1 and lets the target be
        // collected.
        gate = null;
    }
}
