/*
 * Per-batch callback that tasks running asynchronously use to report into BatchExecutor's shared
 * counter: succeed counts one finished task and fail ends the whole batch.
 */
package com.soldanor.async2;

public class CompletionCallback {

    protected IntHolder state;
    final BatchExecutor group;

    private static String tag;

    static {
        if (getTag() == null) {
            setTag("");
        }
    }

    public CompletionCallback(BatchExecutor group) {
        this.group = group;
    }

    protected void setState(IntHolder state) {
        this.state = state;
    }

    protected IntHolder getState() {
        return state;
    }

    /**
     * Even a checked exception passed here reaches failWithThrowable, not failWithException.
     */
    public void fail(Throwable th) {
        BatchExecutor.completeOn(this.group, this.state, null, th);
    }

    public void succeed() {
        BatchExecutor.completeOn(this.group, this.state, null, null);
    }

    public static void setTag(String tag) {
        CompletionCallback.tag = tag;
    }

    public static String getTag() {
        return tag;
    }

}
