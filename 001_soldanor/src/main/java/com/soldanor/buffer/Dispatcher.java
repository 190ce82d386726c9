package com.soldanor.buffer;

import com.soldanor.core.SessionEvent;
import com.soldanor.l.util.AbstractTask;
import com.soldanor.l.util.FailureCallback3;
import com.soldanor.l.util.FailureOutcome3;
import com.soldanor.l.util.TaskTarget;
import com.soldanor.lib.util.ErrorHandlerBase;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.util.ServingFailure;

/**
 * The pending outcome of a client message: done, refused by the metadata adapter (SessionEvent), failed
 * inside the server (ServingFailure) or in the adapter (ItemFilter). The tasks and handlers added to it run once it
 * is in.
 */
public class Dispatcher extends FailureOutcome3<SessionEvent, ServingFailure, ItemFilter> implements TaskTarget {

    public Dispatcher(String tag) {
        super(tag);
    }

    public void markDone() {
        complete();
    }

    /** The task the outcome was waiting on is done. */
    public void finish() {
        markDone();
    }

    public void setError(SessionEvent refusal) {
        setFirstError(refusal);
    }

    public void setNotice(ServingFailure failure) {
        setSecondError(failure);
    }

    public void setFailure(ItemFilter failure) {
        setThirdError(failure);
    }

    /** Drops the handlers still waiting: what they wait on broke unexpectedly. */
    public void reset() {
        cancel();
    }

    /** The handler is told the outcome once it is in: every slot empty when the outcome is done. */
    public void addCallback(final ErrorHandlerBase<SessionEvent, ServingFailure, ItemFilter> handler) {
        subscribe(new FailureCallback3() {
            public void onFailure(Exception e1, Exception e2, Exception e3, RuntimeException e4, Error e5) {
                handler.onFailure((SessionEvent) e1, (ServingFailure) e2, (ItemFilter) e3, e4, e5);
            }
        });
    }

    /** The task runs once the outcome is in, unless the outcome broke unexpectedly. */
    public void addCallback(final AbstractTask task) {
        subscribe(new FailureCallback3() {
            public void onFailure(Exception e1, Exception e2, Exception e3, RuntimeException e4, Error e5) {
                if (e4 == null && e5 == null) {
                    task.execute();
                }
            }
        });
    }
}
