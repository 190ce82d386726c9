/*
 * Base for tasks run through execute(), keeping the TaskTarget given at construction for
 * getTarget.
 */
package com.soldanor.l.util;

public abstract class AbstractTask {
    final TaskTarget target;

    public AbstractTask(TaskTarget target) {
        this.target = target;
    }

    public abstract void execute();

    public final TaskTarget getTarget() {
        return this.target;
    }
}
