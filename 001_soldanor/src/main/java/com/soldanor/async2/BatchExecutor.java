/*
 * Runs a numbered batch of tasks and reports one outcome when all succeed or the first one fails.
 * execute puts a shared countdown holder on the callback and submits one ScheduledInvoke per task
 * index. runTask dispatches a single task and then either leaves completion to the callback or
 * records the result at once. complete is the shared join point, also reached through the
 * callback's succeed and fail, and it calls start, failWithException or failWithThrowable at most
 * once per batch.
 */
package com.soldanor.async2;

public class BatchExecutor {

    private final int taskCount;
    private final Dispatchable tasks;

    BatchExecutor(int taskCount, Dispatchable tasks) {
        this.taskCount = taskCount;
        this.tasks = tasks;
    }

    protected final void execute(CompletionCallback cb) {
        if (taskCount > 0) {
            IntHolder state = new IntHolder();
            state.value = taskCount;
            // The state must be set on the callback before any task is submitted, because runTask
            // reads it back through cb.getState().
            cb.setState(state);
            for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
                tasks.find(taskIndex).submit(new ScheduledInvoke(this, false, taskIndex, cb));
            }
        } else {
            // With no tasks nothing would ever count down, so the batch is reported as started
            // right away.
            tasks.start();
        }
    }

    private void runTask(int taskIndex, CompletionCallback cb) {
        Exception ex = null;
        Throwable th = null;
        boolean started = false;
        try {
            started = tasks.dispatch(taskIndex, cb);
        } catch (RuntimeException e) {
            th = e;
        } catch (Exception e) {
            // Only checked exceptions land in ex and go to failWithException; runtime exceptions
            // and errors travel as th.
            ex = e;
        } catch (Error e) {
            th = e;
        } catch (Throwable e) {
            assert false; // Should never happen
            th = e;
        }
        // A true result from dispatch, or a thrown exception, means the task has already finished
        // here; false means it is still running.
        if (!started && ex == null && th == null) {
            // Still running: the callback will report completion later
            return;
        }
        complete(cb.getState(), ex, th);
    }

    private void complete(IntHolder state, Exception ex, Throwable th) {
        boolean allFinished = false;
        synchronized (state) {
            if (state.value == 0) {
                // Callback has been already notified
                return;
            } else if (ex != null || th != null) {
                // Mark call as completed for further calls
                state.value = 0;
                allFinished = true;
            } else {
                // Example: with taskCount 3, the third success takes the value from 1 to 0 and
                // triggers start; a failure after one success drops it from 2 to 0, so later
                // reports return early.
                state.value--;
                if (state.value == 0) {
                    allFinished = true;
                }
            }
        }
        if (allFinished) {
            if (ex != null) {
                tasks.failWithException(ex);
            } else if (th != null) {
                tasks.failWithThrowable(th);
            } else {
                tasks.start();
            }
        }
    }

    static void completeOn(BatchExecutor group, IntHolder state, Exception ex, Throwable th) {
        group.complete(state, ex, th);
    }

    static void runTaskOn(BatchExecutor group, int taskIndex, CompletionCallback cb) {
        group.runTask(taskIndex, cb);
    }

}
