/*
 * Traces each invocation when it is built from a TraceScopeBase that has a session. invoke opens a
 * handle and records the diagnostics' current entry as the session's pending value. complete
 * closes the handle and clears that value, assertCleared only clears it, and expire detaches and
 * closes the handle.
 */
package com.soldanor.async2;

import com.soldanor.async.CancellableStage;
import com.soldanor.async.Disposable;
import com.soldanor.async.ListenerRegistrar;
import com.soldanor.async.MethodInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageInvoker;
import com.soldanor.async.StageOutcome;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.TraceHandle;
import com.soldanor.util.TraceSession;
import com.soldanor.util.timer.AsyncTimer;

import java.util.concurrent.atomic.AtomicReference;

public class TracedCall extends CancellableStage {

    /**
     * True when assertions are disabled for this class; it guards the non-null check on the
     * invocation outcome.
     */
    static final boolean assertionsDisabled = !TracedCall.class
            .desiredAssertionStatus();

    /**
     * Alternative constructor, whose listeners are notified through the given
     * timer after the given delay.
     * 
     * @see #TracedCall(StageInvoker, ListenerRegistrar, String)
     * 
     * @param outcome
     *            the invoker of the call; when it is a {@link TraceScopeBase},
     *            its diagnostics session and trace name are used
     * @param timer
     *            the timer used to schedule the notification
     * @param delay
     *            the number of milliseconds after which the notification
     *            is scheduled
     * @param requestId
     *            the identifier of the request
     */
    public TracedCall(StageInvoker outcome, AsyncTimer timer, long delay,
            String requestId) {
        // The DelayedNotifier schedules one NotifyTask per subscribed listener, which delivers the
        // delay value after that many milliseconds.
        this(outcome, createTimer(timer, delay), requestId);
    }

    private static ListenerRegistrar createTimer(AsyncTimer timer, long delay) {
        return new DelayedNotifier(timer, delay);
    }

    private final TraceSession session;
    private final String key;
    /**
     * Set by invoke and read by complete, assertCleared and expire; it stays null when untraced.
     */
    private volatile TraceHandle handle;

    public TracedCall(StageInvoker outcome, ListenerRegistrar subscription,
            String requestId) {
        super(outcome, subscription, requestId);
        String oldTag = CompletionCallback.getTag();
        // Only a TraceScopeBase invoker supplies tracing. For any other invoker, session and key
        // are both null and invocations go untraced.
        if (outcome instanceof TraceScopeBase) {
            session = ((TraceScopeBase) outcome).session;
            key = ((TraceScopeBase) outcome).key;
        } else if (oldTag == null) {
            session = null;
            key = null;
        } else {
            session = null;
            key = null;
        }
    }

    @Override
    protected StageOutcome invoke(Stage<?> request, MethodInvoker onSuccess,
            MethodInvoker onFailure, Object[] args, Pipeline pipeline) {
        // With no session, the handle stays null and every later trace step is skipped.
        if (session != null) {
            Diagnostics diagnostics = session.getDiagnostics();
            handle = Diagnostics.openTrace(diagnostics, key);
            session.setPending(diagnostics.current());
        }
        StageOutcome outcome = super.invoke(request, onSuccess, onFailure, args,
                pipeline);
        // When assertions are enabled, a null outcome from the superclass raises AssertionError.
        if (!assertionsDisabled && outcome == null) {
            throw new AssertionError();
        }
        return outcome;
    }

    @Override
    protected void complete(Throwable result,
            AtomicReference<Disposable> subscription, Pipeline pipeline) {
        String oldTag = CompletionCallback.getTag();
        // When a handle exists, it is closed and the session's pending value is cleared; the
        // result then goes to the superclass in every case.
        if (handle != null) {
            if (session.getPending() != null) {
                session.clearPending();
                handle.close();
                if (oldTag == null) {
                    handle.close();
                    session.clearPending();
                }
            } else {
                handle.close();
                session.clearPending();
            }
        }
        super.complete(result, subscription, pipeline);
    }

    @Override
    protected void assertCleared(Throwable success,
            AtomicReference<Disposable> subscription, Pipeline pipeline) {
        // Clears a pending value that is still set, but leaves the handle open.
        if (handle != null && session.getPending() != null) {
            session.clearPending();
        }
    }

    @Override
    protected void expire(long result, AtomicReference<Disposable> subscription,
            Pipeline pipeline) {
        // On expiry, the handle is detached and closed before the superclass handles the expiry.
        if (handle != null) {
            handle.detach();
            handle.close();
        }
        super.expire(result, subscription, pipeline);
    }

}
