package com.soldanor.timer;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A timer exposed as a {@link TimerSlot}, which allows to arm the timer
 * and to take back its pending target.
 * The slot can be rearmed to move the deadline any number of times;
 * the pending target is atomically replaced by an empty sentinel
 * when it is taken or when it fires.
 */
class SlotTimer
extends BaseTimer
implements TimerSlot {

    SlotTimer(TimerContext ctx) {
        super(ctx, false);
    }
    
    // null: not scheduled; emptySentinel: scheduled but nothing pending
    private volatile Target pending = null;
    private final static AtomicReferenceFieldUpdater<SlotTimer,Target> pendingUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SlotTimer.class, Target.class, "pending");
    private long deadline;
    private volatile long armedAt = -1;
    private long pendingValue;
    /**
     * Shared by every slot and compared only by identity; fire returns before ever running it.
     */
    private static Target emptySentinel = new EmptyTarget();
    
    @Override
    public boolean arm(Target target, long value, long deadline)
    {
        if (pending==emptySentinel)
        {
            // the timer is still scheduled: the deadline cannot be moved earlier
            boolean pointless = (armedAt!=-1 ? armedAt : this.deadline) > deadline;
            if (pointless)
                return false;
        }
        else
            assert pending==null;
    
        this.deadline = deadline;
        this.pendingValue = value;
        // The volatile swap comes after deadline and pendingValue are written. The old value tells
        // whether a wake-up was already requested.
        Target oldTarget = pendingUpdater.getAndSet(this, target);
        // null means unscheduled, so this call schedules. The sentinel means a wake-up is pending
        // and only the stored deadline changes.
        if (oldTarget==null)
        {
            // not scheduled yet: schedule now
            armedAt = deadline;
            scheduleAt(deadline);
        }
        else
            assert oldTarget==emptySentinel;
        return true;
    }

    @Override
    public Target take()
    {
        Target target = pending;
        if (target==emptySentinel)
        {
            // nothing pending
            return null;
        }
        else if (target!=null)
        {
            // Only one of take and fire can swap the target out, so it runs or is returned at most
            // once.
            if (pendingUpdater.compareAndSet(this, target, emptySentinel))
            {
                // take successful
                return target;
            }
            // the target was taken or fired concurrently
            assert pending==null || pending==emptySentinel;
            return null;
        }
        else
            return null;
    }

    @Override
    public boolean isArmed()
    {
        Target target = pending;
        if (target==null)
        {
            // not scheduled
            return false;
        }
        else if (target==emptySentinel)
        {
            // scheduled but nothing pending
            return false;
        }
        else
            return true;
    }

    @Override
    public long computeDelay()
    {
        assert pending!=null;
        assert(armedAt!=-1);
        assert(System.currentTimeMillis()>=armedAt);
        
        armedAt = -1;
        // With nothing pending the slot goes back to null, so the next arm schedules again.
        if (pendingUpdater.compareAndSet(this, emptySentinel, null))
            // nothing pending: stop scheduling
            return -1;
        
        long upcoming = deadline;
        armedAt = upcoming;
        // reschedule for the current deadline
        return upcoming;
    }

    @Override
    public void fire()
    {
        assert this.pending!=null;
        assert(armedAt!=-1);
        assert(System.currentTimeMillis()>=armedAt);
        Target target = pending;
        if (target==emptySentinel)
        {
            // nothing pending
            return;
        }
        long value = pendingValue;

        if (deadline>System.currentTimeMillis())
        {
            // the deadline was moved later by a concurrent arm call
            if (this.pending==target)
            {
                return;
            }
        }
        else if (pendingUpdater.compareAndSet(this, target, emptySentinel))
        {
            // The target is run only by the caller whose swap succeeded; the slot stays scheduled
            // with the sentinel.
            target.run(value);
            return;
        }
    }
    
    @Override
    public void release()
    {
    }
}
