/*
 * When run, this Message asks its BatchExecutor to run the task at the stored index with the
 * stored completion state, through runTaskOn.
 */
package com.soldanor.async2;

import com.soldanor.timer.Message;

class ScheduledInvoke extends Message {

    final BatchExecutor owner;
    final int index;
    final CompletionCallback state;

    ScheduledInvoke(BatchExecutor owner, boolean live, int index,
            CompletionCallback state) {
        super(live);
        this.owner = owner;
        this.index = index;
        this.state = state;
    }

    @Override
    public void run() {
        BatchExecutor.runTaskOn(owner, index, state);
    }

}
