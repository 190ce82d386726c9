/*
 * Tracks one MPN request from creation to a single final state under its own lock. submit moves it
 * to Submitted and schedules a TimeoutTask. setResult, setError and timeout then each race through
 * end, which lets only the first one through and cancels the timeout. The winner calls the
 * listener once with the outcome and once with onComplete, after end has released the lock.
 */
package com.soldanor.mpn.device;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

import com.soldanor.mpn.BadRequestException;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.PushRequest;
import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.subscription.SubscriptionSetup;

/**
 * One MPN request on its way through the device manager. Its listener hears the outcome once:
 * the result, the error, or the time-out, whichever comes first.
 */
public class Request {

    private static final AtomicLong nextId = new AtomicLong();

    /**
     * Ids come from one counter shared by all requests: the first request gets 1 and each later
     * one the next number, from any thread.
     */
    private final long id = nextId.incrementAndGet();
    private final PushRequest pushRequest;
    private final SubscriptionRequest subscriptionRequest;
    private final SubscriptionSetup subscriptionSetup;
    private final RequestListener listener;
    /** Commands for the local module, run after the request's transaction commits. */
    private final List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
    private RequestState state = RequestState.Created;
    private TimeoutTask timeoutTask;

    public Request(PushRequest pushRequest, SubscriptionRequest subscriptionRequest,
            SubscriptionSetup subscriptionSetup, RequestListener listener) {
        this.pushRequest = pushRequest;
        this.subscriptionRequest = subscriptionRequest;
        this.subscriptionSetup = subscriptionSetup;
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public PushRequest getPushRequest() {
        return pushRequest;
    }

    public SubscriptionRequest getSubscriptionRequest() {
        return subscriptionRequest;
    }

    public SubscriptionSetup getSubscriptionSetup() {
        return subscriptionSetup;
    }

    public synchronized RequestState getState() {
        return state;
    }

    void addCommand(AbstractCommand command) {
        commands.add(command);
    }

    List<AbstractCommand> getCommands() {
        return commands;
    }

    /**
     * Marks the request as submitted; unless it ends before, it times out after timeoutMillis.
     */
    public synchronized void submit(Timer timer, long timeoutMillis) {
        // A request can be submitted only once; a second submit, or one made after the request
        // ended, throws without scheduling anything.
        if (state != RequestState.Created) {
            throw new IllegalStateException("Request " + id + " already " + state);
        }
        state = RequestState.Submitted;
        timeoutTask = new TimeoutTask(this);
        // The task is kept so that end can cancel it; when a result arrives before timeoutMillis,
        // timeout never reaches the listener.
        timer.schedule(timeoutTask, timeoutMillis);
    }

    void setResult(Notification result) {
        if (end(RequestState.Completed)) {
            listener.onNotification(this, result);
            listener.onComplete(this);
        }
    }

    void setError(Throwable error) {
        // Routed by exception type: protocol errors go to onSubscriptionUpdate, bad requests to
        // onMessageUpdate, DeviceStatusUpdate to onStatusUpdate and anything else to onFailure,
        // each with its own final state.
        if (error instanceof ProtocolException) {
            if (end(RequestState.FailedForControlExc)) {
                listener.onSubscriptionUpdate(this, (ProtocolException) error);
                listener.onComplete(this);
            }
        } else if (error instanceof BadRequestException) {
            if (end(RequestState.FailedForRequestExc)) {
                listener.onMessageUpdate(this, (BadRequestException) error);
                listener.onComplete(this);
            }
        } else if (end(RequestState.FailedForInternalExc)) {
            if (error instanceof DeviceStatusUpdate) {
                listener.onStatusUpdate(this, (DeviceStatusUpdate) error);
            } else {
                listener.onFailure(this, error);
            }
            listener.onComplete(this);
        }
    }

    void timeout() {
        if (end(RequestState.TimedOut)) {
            // A time-out reaches the listener through onFailure, not onSubscriptionUpdate, even
            // though it carries a ProtocolException with TIMED_OUT.
            listener.onFailure(this, new ProtocolException("Request " + id + " timed out", ErrorCode.TIMED_OUT));
            listener.onComplete(this);
        }
    }

    /**
     * Moves a submitted request to its final state; false if it had already ended.
     */
    private synchronized boolean end(RequestState finalState) {
        // The current state is looked up in RequestStateOrdinals.ordinals; only states that map to
        // case 2 move to finalState, every other returns false, so a request has at most one final
        // transition.
        switch (RequestStateOrdinals.ordinals[state.ordinal()]) {
        case 2:
            state = finalState;
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            return true;
        default:
            return false;
        }
    }
}
