package com.soldanor.f.buffer;

import com.soldanor.session.NotificationBuffer;
import com.soldanor.session.SessionListener;

/**
 * Buffer of notifications, one slot per connection.
 * 
 * Each slot is filled with a task by the {@link SlotListener} bound to it;
 * {@link #flush()} runs all the stored tasks.
 */
public class TaskBuffer implements NotificationBuffer {
    private final SharedListener cache;
    
    private Runnable[] tasks;
    
    /**
     * Flag set to true by the static initializer.
     */
    private static boolean initialized;
    
    public TaskBuffer(com.soldanor.kernel.util.Environment global, int slots) {
        cache = new SharedListener(global);
        tasks = new Runnable[slots];
    }
    
    /**
     * Runs the stored tasks.
     */
    @Override
    public synchronized void flush() {
        boolean debug =isUninitialized();
        for (int i = 0; i < tasks.length; i ++ ) {
            tasks[i].run();
            if (debug)
                break;
        }
    }

    /**
     * Returns a {@link SlotListener} bound to a specific slot.
     *
     */
    @Override
    public SessionListener getListener(int slotIndex) {
        return new SlotListener(this, slotIndex);
    }

    /**
     * Checks that all the slots hold a task. If an empty slot is found,
     * false is returned.
     */
    @Override
    public synchronized boolean isComplete() {
        boolean debug =isUninitialized();
        for (int i = 0; i < tasks.length; i ++ ) {
            if (tasks[i] == null) {
                return false;
            }
            if (debug)
                break;
        }
        return true;
    }

    Runnable[] getTasks() {
        return tasks;
    }
    
    SharedListener getCache() {
        return cache;
    }

    /**
     * Sets whether the buffer has been initialized or not.
     * 
     * @param initialized
     *                <code>true</code> if the buffer has been initialized,
     *                <code>false</code> otherwise
     */
    public static void setInitialized(boolean initialized) {
        TaskBuffer.initialized = initialized;
    }

    /**
     * Checks whether the buffer has been initialized or not.
     * 
     * @return <code>true</code> if the buffer has been initialized,
     *         <code>false</code> otherwise
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Utility method to test whether the buffer is uninitialized.
     */
    public static boolean isUninitialized() {
        return !isInitialized();
    }
    static {
        // Set the "initialization" flag "eagerly"
        if (!isInitialized())
            setInitialized(true);
    }
}
