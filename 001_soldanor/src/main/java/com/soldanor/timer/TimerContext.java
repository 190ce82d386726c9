package com.soldanor.timer;

import com.soldanor.init.Logger;

import java.util.PriorityQueue;

/**
 * Runs timers on one thread of its own, each at the time it is due. A timer that throws is logged
 * and dropped.
 */
public class TimerContext {
    private static final Logger logger = Logger.getLogger("com.soldanor.timer");

    private static final class Entry implements Comparable<Entry> {
        final BaseTimer timer;
        final long due;
        final long order;

        Entry(BaseTimer timer, long due, long order) {
            this.timer = timer;
            this.due = due;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            if (due != other.due) {
                return Long.compare(due, other.due);
            }
            if (timer.urgent != other.timer.urgent) {
                return timer.urgent ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }

    private final PriorityQueue<Entry> queue = new PriorityQueue<Entry>();
    private long entries;
    private boolean stopped;
    private final Thread thread;

    public TimerContext(String name) {
        thread = new Thread(this::loop, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs target with handle at deadline, unless target is a Gate that is closed by then. */
    public void schedule(Target target, long handle, long deadline) {
        new GatedTimer(this, target, handle, deadline).scheduleAt(deadline);
    }

    /** Runs target (with handle 0) at first and then every period ms, until cancel(). */
    public RepeatingTimer repeat(Target target, long first, long period) {
        RepeatingTimer timer = new RepeatingTimer(this, target);
        timer.schedule(first, period);
        return timer;
    }

    public TimerSlot newSlot() {
        return new SlotTimer(this);
    }

    /** Stops the thread; the timers still queued never run. */
    public synchronized void shutdown() {
        stopped = true;
        notifyAll();
    }

    synchronized void schedule(BaseTimer timer, long deadline) {
        queue.add(new Entry(timer, deadline, entries++));
        notifyAll();
    }

    private void loop() {
        while (true) {
            BaseTimer timer;
            synchronized (this) {
                while (!stopped && (queue.isEmpty() || queue.peek().due > System.currentTimeMillis())) {
                    try {
                        wait(queue.isEmpty() ? 0 : Math.max(1, queue.peek().due - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                timer = queue.poll().timer;
            }
            run(timer);
        }
    }

    private void run(BaseTimer timer) {
        try {
            long due = timer.computeDelay();
            if (due >= 0 && due <= System.currentTimeMillis()) {
                timer.fire();
                due = timer.computeDelay();
            }
            if (due < 0) {
                timer.release();
            } else {
                schedule(timer, due);
            }
        } catch (RuntimeException e) {
            logger.error("Timer failed", e);
        }
    }
}
