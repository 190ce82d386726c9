/*
 * Feeds outgoing messages and one current request through a MessageSender. Phases are tracked in a
 * ConnectionState that has a main state, sub states and two groups, requestStates and
 * rebindStates. send and onActiveChanged append to pendingMessages and call processQueue, which
 * either schedules this handler with SessionCallbackRegistry or arms timeoutTask at deadline. The
 * scheduled run calls pump: drainMessages dispatches the queue, then flushRequests sends the
 * current request. The request callbacks move requests between the queued slot and the current
 * slot through attachRequest, handleDeadline, takeRequest and swapRequest, then report to the
 * displaced request outside the monitor.
 */
package com.soldanor.session2;

import com.soldanor.session2.buffer.MessageSender;
import com.soldanor.buffer.SlotRegistry;
import com.soldanor.dispatch.Message;
import com.soldanor.init.DebugSwitch;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Level;
import com.soldanor.init.Logger;
import com.soldanor.session.api.SessionRequest;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.util.timer.ScheduledTask;
import com.soldanor.util.Diagnostics;
import com.soldanor.util.ServingFailure;

import java.io.IOException;
import java.util.LinkedList;

/**
 * The session layer drives this listener through start, send, onOpen, onRequest, onProgress and
 * the outcome callbacks. The queue, the request slots and state are changed only while holding
 * this instance's monitor, and the nested synchronized calls rely on that monitor being reentrant.
 */
public class StreamConnectionHandler implements SessionListener {

    /**
     * Main states are used through set, has and expectMain, and sub states through enter and
     * hasSub. Every state is named by a decodeString result, so a state must be set and tested
     * with the same index and seed pair. Below, a state is called by the first decodeString
     * argument that names it, for example state -26066.
     */
    private final ConnectionState stateManager = new ConnectionState();
    private final MessageSender sender;
    /**
     * Lifecycle flag kept apart from stateManager. Only onUpdate sets STATE_CLOSING and only close
     * sets STATE_CLOSED. Once the handler is closed, send drops messages, and tryFinish,
     * flushRequests and swapRequest release requestGate and stop early.
     */
    private int state = STATE_IDLE;
    /**
     * The request that flushRequests sends. Only swapRequest replaces it, and it hands back the
     * old value so the caller can notify that request after leaving the monitor.
     */
    private SessionRequest currentRequest;
    /**
     * Copied from queuedRequestFlag in swapRequest; onProgress reads it to build the Interrupt it
     * gives to the displaced request.
     */
    private boolean currentRequestFlag;
    /**
     * Earliest time in milliseconds at which tryRebind may finish without scheduling rebindTask;
     * handleDeadline sets it from rebindTs. 0 means no wait: send sets it to 0 when forceRebind is
     * true, and processQueue finishes a request in state -26055 only at 0.
     */
    private long nextRebindTime;
    /**
     * processQueue will not schedule a run before this time. It starts at the construction time
     * and moves to now plus rebindDelayMillis after a drain or after an empty-queue retry. It also
     * serves as the token onTimeout compares, so moving it makes an already armed timeout do
     * nothing.
     */
    public volatile long deadline;
    /**
     * FIFO of Message objects: send appends at the tail and drainMessages removes from the head.
     * It can hold null entries queued by onActiveChanged; these are removed but never dispatched.
     */
    private final LinkedList pendingMessages;
    /**
     * Can be true while queuedRequest is null. takeRequest and onUpdate queue null so that the
     * next swapRequest clears currentRequest.
     */
    private boolean hasQueuedRequest;
    private SessionRequest queuedRequest;
    private boolean queuedRequestFlag;
    /**
     * Each task is built around this handler. processQueue arms timeoutTask through scheduleAt,
     * tryRebind schedules rebindTask and handleDeadline schedules retryTask.
     */
    private final ScheduledTask timeoutTask;
    private final ScheduledTask rebindTask;
    private final ScheduledTask retryTask;
    /**
     * These three values are only ever compared for equality with state; a new handler starts at
     * STATE_IDLE.
     */
    private static final int STATE_IDLE = 21;
    private static final int STATE_CLOSING = 22;
    private static final int STATE_CLOSED = 23;
    private static final Logger logger;
    private static final long rebindDelayMillis;

    /**
     * Creates the tasks, sets the initial main state and enters a sub state before anything else
     * reads stateManager. deadline is set to the current time, so processQueue does not wait for a
     * deadline until drainMessages or scheduleRetry pushes it forward. The invariant checks run
     * only with assertions enabled. When DebugSwitch is on, the ConnectionHandle init state read
     * at entry is stored back plus one.
     */
    public StreamConnectionHandler(MessageSender sender2) {
        int initState = ConnectionHandle.checkInitState();
        pendingMessages = new LinkedList();
        hasQueuedRequest = false;
        timeoutTask = new TimeoutTask(this);
        rebindTask = new RebindTask(this);
        retryTask = new RetryTask(this);
        sender = sender2;
        stateManager.set(decodeString(-26053, -14080));
        stateManager.enter(decodeString(-26061, -32043));
        deadline = System.currentTimeMillis();
        nextRebindTime = 0L;
        if (!assertionsOff && !checkConnected()) {
            throw new AssertionError();
        } else if (!assertionsOff && !checkIdle()) {
            throw new AssertionError();
        } else if (DebugSwitch.isEnabled()) {
            ConnectionHandle.setInitState(initState + 1);
        }
    }

    /**
     * Delegates to sender.isBusy. The result is passed as the last argument whenever a task is
     * scheduled.
     */
    public boolean isActive() {
        return sender.isBusy();
    }

    /**
     * Precondition, checked only with assertions on: both Diagnostics gates are released. The
     * handler then leaves both state groups, holds both gates against the sender, switches the
     * request group and resets the rebind group. This method is not synchronized, so it must run
     * before other threads use the handler.
     */
    @Override
    public void start() {
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        } else if (!assertionsOff && !Diagnostics.updateGate.isReleased()) {
            throw new AssertionError();
        } else {
            stateManager.requestStates.leave();
            stateManager.rebindStates.leave();
            Diagnostics.requestGate.hold(sender);
            Diagnostics.updateGate.hold(sender);
            stateManager.requestStates.switchTo(decodeString(-26076, -30970));
            stateManager.rebindStates.reset();
        }
    }

    /**
     * Returns true on every path, so inside the !assertionsOff && !checkConnected() guards its
     * return value never raises the AssertionError. Any checking comes from the expectMain and
     * expectSub calls it makes. With neither state -26050 nor -26059 set, it checks nothing.
     */
    private final boolean checkConnected() {
        int initState = ConnectionHandle.checkInitState();
        if (!stateManager.has(decodeString(-26050, -5495)) && !stateManager.has(decodeString(-26059, 13617))) {
            return true;
        }
        if (currentRequest != null) {
            stateManager.expectMain(decodeString(-26050, -5495));
            stateManager.expectSub(decodeString(-26077, 6873));
            if (initState != 0) {
                return true;
            }
        }
        stateManager.expectMain(decodeString(-26059, 13617));
        return true;
    }

    /**
     * Like checkConnected, it returns true on every path. It expects main state -26066 when
     * neither run sub state -26073 nor -26075 is present; otherwise it expects main not to be
     * -26052, and it also expects -26066 when the read init state is nonzero.
     */
    private final boolean checkClosing() {
        int readState = ConnectionHandle.getInitState();
        if (!stateManager.hasSub(decodeString(-26073, 19515)) && !stateManager.hasSub(decodeString(-26075, 13975))) {
            stateManager.expectMain(decodeString(-26066, 9336));
            return true;
        }
        stateManager.expectNotMain(decodeString(-26052, -26687));
        if (readState == 0) {
            return true;
        }
        stateManager.expectMain(decodeString(-26066, 9336));
        return true;
    }

    /**
     * Returns true on every path. An empty queue implies sub state -26073 is absent. With none of
     * the subs -26073, -26075 and -26079 present, main state -26052 is expected.
     */
    private final boolean checkIdle() {
        int initState = ConnectionHandle.checkInitState();
        if (pendingMessages.isEmpty()) {
            stateManager.expectNotSub(decodeString(-26073, 19515));
            if (initState != 0) {
                return true;
            }
        }
        if (!stateManager.hasSub(decodeString(-26073, 19515)) && !stateManager.hasSub(decodeString(-26075, 13975)) && !stateManager.hasSub(decodeString(-26079, -24640))) {
            stateManager.expectMain(decodeString(-26052, -26687));
            return true;
        }
        return true;
    }

    /**
     * Three cases. Closed: returns false and changes nothing. Closing: it unwinds the rebind group
     * and updateGate, and the request group and requestGate when main is -26066 or -26059; it then
     * marks the handler closed and returns false. Idle: it only leaves the rebind group when
     * awaitClosure is set and sub -26073 is present, and returns awaitClosure. pump calls
     * close(false), which does nothing while idle but completes a close that onUpdate started.
     */
    public synchronized boolean close(boolean awaitClosure) {
        int cState = ConnectionHandle.getInitState();
        if (state == STATE_CLOSED) {
            return false;
        } else if (state == STATE_CLOSING) {
            if (stateManager.rebindStates.isActive()) {
                stateManager.rebindStates.leave();
                Diagnostics.updateGate.release();
                // This post-check runs only with a nonzero init-state value and with
                // Diagnostics.checksEnabled; the else branch below runs the same check whenever
                // checks are enabled.
                if (cState != 0 && Diagnostics.checksEnabled && !assertionsOff && !stateManager.expectSub(decodeString(-26073, 19515))) {
                    throw new AssertionError();
                }
            } else if (Diagnostics.checksEnabled && !assertionsOff && !stateManager.expectSub(decodeString(-26073, 19515))) {
                throw new AssertionError();
            }
            // requestGate is released here only when main is -26066 or -26059; in other main
            // states the request side is left as it is.
            if (stateManager.has(decodeString(-26066, 9336)) || stateManager.has(decodeString(-26059, 13617))) {
                stateManager.requestStates.leave();
                Diagnostics.requestGate.release();
            }
            state = STATE_CLOSED;
            return false;
        } else {
            // Returns awaitClosure unchanged: true when the caller wanted to wait, false
            // otherwise; state stays idle.
            if (awaitClosure && stateManager.hasSub(decodeString(-26073, 19515))) {
                stateManager.rebindStates.leave();
            }
            return awaitClosure;
        }
    }

    /**
     * Appends under the monitor and then lets processQueue decide whether to schedule a run or arm
     * a timeout. forceRebind clears nextRebindTime first, so a request waiting in state -26055 can
     * be finished in the same call. The invariant checks wrap the whole step.
     */
    @Override
    public synchronized void send(Message message, boolean forceRebind) {
        if (!assertionsOff && !checkConnected()) {
            throw new AssertionError();
        } else if (!assertionsOff && !checkIdle()) {
            throw new AssertionError();
        } else if (state == STATE_CLOSED) {
        } else {
            pendingMessages.addLast(message);
            if (forceRebind) {
                nextRebindTime = 0L;
            }
            // checkClosing is asserted only when processQueue reports that a run is pending.
            if (processQueue(false) && !assertionsOff && !checkClosing()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
        }
    }

    /**
     * Returns true when a run is pending or has just been scheduled, and false otherwise. When
     * main is not -26052 and not -26066, it schedules the run once deadline is reached and arms
     * timeoutTask otherwise. With deadline 1000, a call at 1500 schedules the handler now; a call
     * at 800 arms the timeout for 1000. A request in main -26050 is then rebound, and one in
     * -26055 is finished once nextRebindTime is 0. Caller must hold the monitor.
     */
    private boolean processQueue(boolean force) {
        int initState = ConnectionHandle.checkInitState();
        boolean enforceTimeout = false;
        boolean isTimeout = false;
        check:
        {
            // Main state -26052 means a flush is in progress, so neither scheduling nor a timeout
            // is set up here.
            if (!stateManager.has(decodeString(-26052, -26687))) {
                // Sub -26073 or -26075 means a run is already scheduled or draining, so the result
                // is true without scheduling again.
                if (stateManager.hasSub(decodeString(-26073, 19515)) || stateManager.hasSub(decodeString(-26075, 13975))) {
                    enforceTimeout = true;
                    if (initState != 0) {
                        break check;
                    }
                }
                // In main state -26066 the request side arranges the run itself, in the block
                // further down.
                if (!stateManager.has(decodeString(-26066, 9336))) {
                    if (System.currentTimeMillis() >= deadline) {
                        // A non-forced call moves the rebind group into sub -26073; the forced
                        // call from scheduleRetry(true) only enters the sub and leaves the groups
                        // alone.
                        if (!force) {
                            stateManager.rebindStates.leave();
                            stateManager.enter(decodeString(-26073, 19515));
                            stateManager.rebindStates.switchTo(decodeString(-26058, 2345));
                            if (initState == 0) {
                                stateManager.enter(decodeString(-26073, 19515));
                            }
                        } else {
                            stateManager.enter(decodeString(-26073, 19515));
                        }
                        // Asks the registry to run this handler later. That run ends up in pump,
                        // which drains the queue.
                        SessionCallbackRegistry.get().schedule(this);
                        enforceTimeout = true;
                        if (initState != 0) {
                            break check;
                        }
                    }
                    // Sub -26079 marks a timeout that is already armed, so isTimeout stays false
                    // and a second one is not set up.
                    if (!stateManager.hasSub(decodeString(-26079, -24640))) {
                        isTimeout = true;
                    }
                }
            }
        }
        request:
        {
            // Forced tryRebind calls skip their own token check and group leave, so the group is
            // left here first.
            if (stateManager.has(decodeString(-26050, -5495))) {
                stateManager.requestStates.leave();
                enforceTimeout = tryRebind(0L, true);
                if (initState != 0) {
                    break request;
                }
            }
            // A request in -26055 is finished only when no rebind wait is set; otherwise
            // processQueue leaves it for rebindTask.
            if (stateManager.has(decodeString(-26055, -18310)) && nextRebindTime == 0L) {
                stateManager.requestStates.leave();
                enforceTimeout = tryFinish(0L, true);
            }
        }
        // After tryRebind or tryFinish the main state may be -26066. In that case the rebind group
        // is moved into sub -26073 unless a run sub is already present.
        if (stateManager.has(decodeString(-26066, 9336))) {
            if (!stateManager.hasSub(decodeString(-26073, 19515)) && !stateManager.hasSub(decodeString(-26075, 13975))) {
                stateManager.rebindStates.leave();
                stateManager.enter(decodeString(-26073, 19515));
                stateManager.rebindStates.switchTo(decodeString(-26058, 2345));
            }
            enforceTimeout = true;
            if (initState != 0) {
                return enforceTimeout;
            }
        }
        // Arms timeoutTask at the current deadline. The -26079 sub entered first stops later calls
        // from arming it twice.
        if (isTimeout) {
            stateManager.enter(decodeString(-26079, -24640));
            stateManager.rebindStates.leave();
            stateManager.rebindStates.switchTo(decodeString(-26062, 14401));
            stateManager.scheduleAt(timeoutTask, deadline, isActive());
        }
        return enforceTimeout;
    }

    @Override
    public void onActiveChanged(boolean active) {
        send(null, active);
    }

    /**
     * A token that no longer equals deadline belongs to a timeout armed before deadline moved, so
     * the call returns quietly. Otherwise, unless closed, the handler leaves the rebind group,
     * enters sub -26078 and schedules a run unless main is -26065.
     */
    private synchronized void onTimeout(long token) {
        if (deadline != token) {
            return;
        }
        if (!assertionsOff && !checkConnected()) {
            throw new AssertionError();
        } else if (!assertionsOff && !checkIdle()) {
            throw new AssertionError();
        } else if (state == STATE_CLOSED) {
        } else {
            if (!assertionsOff && !stateManager.expectSub(decodeString(-26068, -13851))) {
                throw new AssertionError();
            }
            stateManager.rebindStates.leave();
            if (!assertionsOff && !stateManager.expectNotMain(decodeString(-26051, -25407))) {
                throw new AssertionError();
            } else if (!assertionsOff && !stateManager.expectNotMain(decodeString(-26060, -32610))) {
                throw new AssertionError();
            } else {
                stateManager.enter(decodeString(-26078, 25805));
                stateManager.rebindStates.switchTo(decodeString(-26064, -6221));
                // In main state -26065 no run is requested from the registry; only the sub state
                // and the rebind group change.
                if (!stateManager.has(decodeString(-26065, 25728))) {
                    SessionCallbackRegistry.get().schedule(this);
                }
                if (!assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * Moves a request waiting in main -26055 to -26066 and makes sure a run is scheduled. A
     * non-forced call, from a task, is ignored unless version matches stateManager.currentToken(),
     * and it leaves the request group itself. Forced callers have already left it and skip the
     * invariant checks. Returns false only when the handler is closed, in which case requestGate
     * is released instead.
     */
    public synchronized boolean tryFinish(long version, boolean force) {
        int cState = ConnectionHandle.getInitState();
        if (!force) {
            if (stateManager.currentToken() != version) {
                return false;
            } else if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
        }
        if (!force) {
            stateManager.requestStates.leave();
        }
        // Forced callers must already hold requestGate; this is checked only with assertions on.
        if ((force || cState != 0) && !assertionsOff && !Diagnostics.requestGate.isHeld()) {
            throw new AssertionError();
        } else if (!assertionsOff && !stateManager.expectMain(decodeString(-26055, -18310))) {
            throw new AssertionError();
        } else {
            stateManager.set(decodeString(-26066, 9336));
            if (state == STATE_CLOSED) {
                Diagnostics.requestGate.release();
                return false;
            }
            stateManager.requestStates.reset();
            // With no run sub present, the run is scheduled here. If a timeout is armed (sub
            // -26079), sub -26073 is entered first so the timeout and the run do not both start a
            // drain.
            if (!stateManager.hasSub(decodeString(-26073, 19515)) && !stateManager.hasSub(decodeString(-26075, 13975))) {
                if (stateManager.hasSub(decodeString(-26079, -24640))) {
                    stateManager.enter(decodeString(-26073, 19515));
                }
                SessionCallbackRegistry.get().schedule(this);
            }
            if (!force) {
                if (!assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
            }
            return true;
        }
    }

    /**
     * Moves a request from main -26050 to -26067 and then finishes it now or later. If
     * nextRebindTime is still ahead, rebindTask is scheduled for that time. For example, with now
     * 1000 and nextRebindTime 1200 the task fires at 1200, and with a zero init-state value the
     * result is false. Otherwise tryFinish runs at once and its result is returned. The token rule
     * for non-forced calls is the same as in tryFinish.
     */
    public synchronized boolean tryRebind(long deadline2, boolean force) {
        int cState = ConnectionHandle.getInitState();
        if (!force) {
            if (stateManager.currentToken() != deadline2) {
                return false;
            } else if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
        }
        boolean isClosed = false;
        if (!force) {
            stateManager.requestStates.leave();
        }
        if ((force || cState != 0) && !assertionsOff && !Diagnostics.requestGate.isHeld()) {
            throw new AssertionError();
        } else if (!assertionsOff && !stateManager.expectMain(decodeString(-26050, -5495))) {
            throw new AssertionError();
        } else {
            stateManager.set(decodeString(-26067, 7570));
            long now = System.currentTimeMillis();
            if (nextRebindTime > now) {
                stateManager.requestStates.switchTo(decodeString(-26069, 15215));
                stateManager.schedule(rebindTask, nextRebindTime, isActive());
                // With a nonzero init-state value, the request is finished immediately even though
                // rebindTask has been scheduled.
                isClosed = cState != 0 ? tryFinish(0L, true) : isClosed;
            } else {
                isClosed = tryFinish(0L, true);
            }
            // Afterwards requestGate must be released, which tryFinish's closed path or the
            // caller's later steps ensure.
            if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
                throw new AssertionError();
            } else if (!force) {
                if (isClosed && !assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
            }
            return isClosed;
        }
    }

    /**
     * Takes one message at a time under the monitor and dispatches it after leaving the monitor,
     * so the sender is never called while this handler's lock is held. Sub -26075 marks the drain.
     * Once the queue is empty, deadline moves to now plus rebindDelayMillis, so processQueue waits
     * before the next run. It returns true only when main was -26066, after moving to -26052,
     * which tells pump to flush the request.
     */
    private boolean drainMessages() throws AbstractSubscriptionHandler {
        int initState = ConnectionHandle.checkInitState();
        while (true) {
            Message message;
            synchronized (this) {
                if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                }
                if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
                if (!assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                }
                // Empty queue: end the drain, decide the rebind group's next state and report
                // whether a request flush should follow.
                if (pendingMessages.isEmpty()) {
                    idle:
                    {
                        if (stateManager.hasSub(decodeString(-26075, 13975))) {
                            stateManager.enter(decodeString(-26070, 11181));
                            // With the default 1000 ms delay, a drain that ends at 5000 sets
                            // deadline to 6000. A timeout armed with token 5000 then does nothing.
                            this.deadline = System.currentTimeMillis() + rebindDelayMillis;
                            if (stateManager.has(decodeString(-26066, 9336))) {
                                stateManager.rebindStates.switchTo(decodeString(-26054, 10107));
                                if (initState != 0) {
                                    break idle;
                                }
                            }
                            stateManager.rebindStates.reset();
                            if (initState != 0) {
                                break idle;
                            }
                        }
                        if (!assertionsOff && !stateManager.expectNotSub(decodeString(-26073, 19515))) {
                            throw new AssertionError();
                        }
                        if (!assertionsOff && !stateManager.rebindStates.isIdle()) {
                            throw new AssertionError();
                        }
                    }
                    // -26066 is the main state in which a request is waiting to be sent. Switching
                    // to -26052 hands it to flushRequests.
                    if (stateManager.has(decodeString(-26066, 9336))) {
                        stateManager.set(decodeString(-26052, -26687));
                        stateManager.requestStates.leave();
                        if (!assertionsOff && !checkConnected()) {
                            throw new AssertionError();
                        }
                        if (!assertionsOff && !checkIdle()) {
                            throw new AssertionError();
                        }
                        return true;
                    }
                    if (!assertionsOff && !checkConnected()) {
                        throw new AssertionError();
                    }
                    if (!assertionsOff && !checkIdle()) {
                        throw new AssertionError();
                    }
                    return false;
                }
                // A message was added while the rebind group was active, so the group is left
                // before the drain sub is entered.
                if (stateManager.rebindStates.isActive()) {
                    stateManager.rebindStates.leave();
                }
                message = (Message) pendingMessages.removeFirst();
                stateManager.enter(decodeString(-26075, 13975));
                if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                }
                if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
                if (!assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                }
            }
            // Null placeholders from onActiveChanged are consumed here without reaching the
            // sender.
            if (message != null) {
                sender.dispatch(message);
            }
        }
    }

    /**
     * Precondition: main -26052 with neither run sub present. currentRequest is read under the
     * monitor and sent after leaving it. With no request, main moves to -26059, and a run is
     * scheduled again if messages arrived during the drain; a closed handler releases its gates
     * instead. Returns true only when sendRequest returns normally. Each failure is passed to the
     * outcome callback that matches its type.
     */
    private boolean flushRequests() {
        SessionRequest cRequest;
        boolean isFailed = false;
        synchronized (this) {
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            }
            if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
            if (!assertionsOff && !stateManager.expectMain(decodeString(-26052, -26687))) {
                throw new AssertionError();
            }
            if (!assertionsOff && !stateManager.expectNotSub(decodeString(-26073, 19515))) {
                throw new AssertionError();
            }
            if (!assertionsOff && !stateManager.expectNotSub(decodeString(-26075, 13975))) {
                throw new AssertionError();
            }
            cRequest = currentRequest;
            if (cRequest == null) {
                stateManager.set(decodeString(-26059, 13617));
                // A closed handler releases updateGate if its rebind group is active and always
                // releases requestGate, then returns false so pump calls close.
                if (state == STATE_CLOSED) {
                    if (stateManager.rebindStates.isActive()) {
                        stateManager.rebindStates.leave();
                        Diagnostics.updateGate.release();
                    }
                    Diagnostics.requestGate.release();
                    return false;
                }
                stateManager.requestStates.switchTo(decodeString(-26112, 9336));
                // Messages queued by send during the drain would otherwise wait; this schedules
                // another run.
                if (!pendingMessages.isEmpty()) {
                    stateManager.rebindStates.leave();
                    stateManager.enter(decodeString(-26073, 19515));
                    SessionCallbackRegistry.get().schedule(this);
                    stateManager.rebindStates.switchTo(decodeString(-26058, 2345));
                    if (!assertionsOff && !checkClosing()) {
                        throw new AssertionError();
                    }
                }
            }
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            }
            if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
        }
        if (cRequest != null) {
            try {
                sender.sendRequest(cRequest);
                isFailed = true;
            } catch (ServingFailure e9) {
                e9.report(logger, Level.ERROR, decodeString(-26049, 21596));
                onData(e9);
            } catch (Shutdown e10) {
                onReady();
            } catch (Interrupt e11) {
                onInterrupt(e11);
            } catch (Throwable e12) {
                onError(e12);
            }
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
        if (!assertionsOff && !Diagnostics.updateGate.isReleased()) {
            throw new AssertionError();
        }
        return isFailed;
    }

    /**
     * One scheduled run: drain, then flush only if the drain left a request ready. A false result
     * from either step calls close(false), which is what completes a close that onUpdate started.
     */
    public void pump() throws AbstractSubscriptionHandler {
        boolean drained = drainMessages();
        boolean flushed = false;
        if (drained) {
            flushed = flushRequests();
        }
        if (!flushed) {
            close(false);
        }
    }

    /**
     * Caller must hold the monitor. It promotes the queued request to current, clears
     * hasQueuedRequest and returns the previous current for the caller to notify. A new non-null
     * current moves main to -26066 and schedules a run unless a run sub is present. Otherwise main
     * ends at -26059 unless it is already -26066. A closed handler releases requestGate and stops
     * after the swap.
     */
    private SessionRequest swapRequest() {
        boolean flagged = false;
        int initState = ConnectionHandle.checkInitState();
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        } else if (!assertionsOff && !stateManager.expectNotMain(decodeString(-26052, -26687))) {
            throw new AssertionError();
        } else if (!assertionsOff && !stateManager.expectNotMain(decodeString(-26063, 11912))) {
            throw new AssertionError();
        } else {
            SessionRequest oldRequest = currentRequest;
            currentRequest = queuedRequest;
            currentRequestFlag = queuedRequestFlag;
            hasQueuedRequest = false;
            stateManager.requestStates.leave();
            if (state == STATE_CLOSED) {
                Diagnostics.requestGate.release();
                return oldRequest;
            }
            // A null current, queued by takeRequest or onUpdate, skips activation and drops
            // straight to the idle request state.
            if (currentRequest != null) {
                activate:
                {
                    if (!stateManager.has(decodeString(-26066, 9336))) {
                        stateManager.set(decodeString(-26066, 9336));
                        // A run already scheduled or draining will pick up the request, so the
                        // registry is not asked again.
                        if (stateManager.hasSub(decodeString(-26073, 19515)) || stateManager.hasSub(decodeString(-26075, 13975))) {
                            flagged = true;
                            if (initState != 0) {
                                break activate;
                            }
                        }
                        // An armed timeout (sub -26079) is covered by entering the run sub before
                        // scheduling.
                        if (stateManager.hasSub(decodeString(-26079, -24640))) {
                            stateManager.enter(decodeString(-26073, 19515));
                        }
                        SessionCallbackRegistry.get().schedule(this);
                        flagged = true;
                    }
                }
                stateManager.requestStates.reset();
                if (flagged && !assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                } else if (initState != 0) {
                    return oldRequest;
                }
            }
            if (!stateManager.has(decodeString(-26066, 9336))) {
                stateManager.set(decodeString(-26059, 13617));
            }
            stateManager.requestStates.switchTo(decodeString(-26112, 9336));
            return oldRequest;
        }
    }

    /**
     * Overwrites the queued slot and returns what it displaced. The result is non-null only if a
     * real request was queued. With A queued, replacing it with B returns A. With a null
     * placeholder queued, the result is null. Caller must hold the monitor.
     */
    private SessionRequest replaceRequest(SessionRequest request, boolean expectCache) {
        SessionRequest current = null;
        if (hasQueuedRequest && queuedRequest != null) {
            current = queuedRequest;
        }
        queuedRequest = request;
        queuedRequestFlag = expectCache;
        hasQueuedRequest = true;
        return current;
    }

    /**
     * Runs scheduleRetry(false) under the monitor with the usual invariant checks. checkClosing is
     * asserted only when scheduleRetry reports a pending run and assertions are on.
     */
    @Override
    public synchronized void onOpen() {
        if (!assertionsOff && !checkConnected()) {
            throw new AssertionError();
        } else if (!assertionsOff && !checkIdle()) {
            throw new AssertionError();
        } else if (!scheduleRetry(false) || assertionsOff || checkClosing()) {
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
        } else {
            throw new AssertionError();
        }
    }

    /**
     * Precondition: main -26052 with subs -26073 and -26056 absent; main then becomes -26063. With
     * messages pending, it defers to processQueue and returns its result. Otherwise it enters sub
     * -26077 and pushes deadline to now plus rebindDelayMillis, so the next run waits a full
     * delay. force is passed through to processQueue.
     */
    private boolean scheduleRetry(boolean force) {
        boolean success = false;
        if (!assertionsOff && !stateManager.expectMain(decodeString(-26052, -26687))) {
            throw new AssertionError();
        } else if (!assertionsOff && !stateManager.expectNotSub(decodeString(-26073, 19515))) {
            throw new AssertionError();
        } else if (!assertionsOff && !stateManager.expectNotSub(decodeString(-26056, -25194))) {
            throw new AssertionError();
        } else {
            stateManager.set(decodeString(-26063, 11912));
            if (!pendingMessages.isEmpty()) {
                success = processQueue(force);
                // Afterwards either a run sub -26073 is present or a timeout sub -26079 is armed,
                // so the pending messages are covered.
                if (!stateManager.hasSub(decodeString(-26073, 19515)) && !assertionsOff && !stateManager.expectSub(decodeString(-26079, -24640))) {
                    throw new AssertionError();
                }
            } else {
                stateManager.rebindStates.leave();
                stateManager.enter(decodeString(-26077, 6873));
                stateManager.rebindStates.reset();
                deadline = System.currentTimeMillis() + rebindDelayMillis;
            }
            return success;
        }
    }

    /**
     * Requires requestGate to be held and main to be -26072. The checks run under the monitor, but
     * sender.handleRequest runs outside it, so callbacks it makes back into this handler cannot
     * deadlock on the lock. Failures are routed the same way as in flushRequests. requestGate must
     * be released by the time the method returns.
     */
    @Override
    public void onRequest(SessionRequest request) {
        if (!assertionsOff && !Diagnostics.requestGate.isHeld()) {
            throw new AssertionError();
        }
        synchronized (this) {
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            }
            if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            }
            if (!assertionsOff && !stateManager.expectMain(decodeString(-26072, -22880))) {
                throw new AssertionError();
            }
        }
        try {
            sender.handleRequest(request);
        } catch (ServingFailure e5) {
            e5.report(logger, Level.ERROR, decodeString(-26071, -20174));
            onData(e5);
        } catch (Shutdown e6) {
            onReady();
        } catch (Interrupt e7) {
            onInterrupt(e7);
        } catch (Throwable e8) {
            onError(e8);
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * Called with main -26063, after a retry, and returns any request displaced by a swap. If a
     * request is queued, it is promoted at once. Otherwise rebindTs becomes nextRebindTime and
     * main becomes -26050. The request is rebound now or retryTask is scheduled, depending on sub
     * -26077 and on how deadline2 compares with the clock and with rebindTs. With a nonzero
     * init-state value, and now 100, deadline2 300 and rebindTs 200, deadline2 is later than the
     * rebind time, so retryTask is scheduled for 300.
     */
    private SessionRequest handleDeadline(long deadline2, long rebindTs) {
        int initState = ConnectionHandle.checkInitState();
        SessionRequest previous = null;
        synchronized (this) {
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            } else if (!assertionsOff && !stateManager.expectMain(decodeString(-26063, 11912))) {
                throw new AssertionError();
            } else {
                if (hasQueuedRequest) {
                    stateManager.set(decodeString(-26059, 13617));
                    stateManager.requestStates.switchTo(decodeString(-26112, 9336));
                    previous = swapRequest();
                } else {
                    boolean hasFlush = false;
                    nextRebindTime = rebindTs;
                    rebind:
                    {
                        // Without sub -26077, which scheduleRetry enters only when the queue was
                        // empty, no wait is needed and the request is rebound at once.
                        if (!stateManager.hasSub(decodeString(-26077, 6873))) {
                            stateManager.set(decodeString(-26050, -5495));
                            hasFlush = tryRebind(0L, true);
                            if (initState != 0) {
                                break rebind;
                            }
                        }
                        stateManager.set(decodeString(-26050, -5495));
                        // A deadline already passed, or one no later than nextRebindTime, leads to
                        // an immediate rebind; tryRebind itself then waits for nextRebindTime if
                        // that is still ahead.
                        if (System.currentTimeMillis() < deadline2) {
                            if (deadline2 <= nextRebindTime) {
                                hasFlush = tryRebind(0L, true);
                                if (initState != 0) {
                                    break rebind;
                                }
                            }
                            stateManager.requestStates.switchTo(decodeString(-26057, -30824));
                            stateManager.schedule(retryTask, deadline2, isActive());
                            if (initState == 0) {
                                hasFlush = tryRebind(0L, true);
                            }
                        } else {
                            hasFlush = tryRebind(0L, true);
                        }
                    }
                    if (hasFlush && !assertionsOff && !checkClosing()) {
                        throw new AssertionError();
                    }
                }
                if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
            }
        }
        return previous;
    }

    /**
     * Queues request and, when no flush (-26052) or retry (-26063) phase is running, promotes it
     * at once. In that case previous becomes the old current returned by swapRequest in place of
     * the displaced queued request.
     */
    private SessionRequest attachRequest(SessionRequest request, boolean expectCache) {
        SessionRequest previous;
        synchronized (this) {
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            } else {
                previous = replaceRequest(request, expectCache);
                if (!stateManager.has(decodeString(-26052, -26687)) && !stateManager.has(decodeString(-26063, 11912))) {
                    previous = swapRequest();
                }
                if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
            }
        }
        return previous;
    }

    /**
     * Shared by every outcome callback. It ends a flush phase with a forced retry. When nothing
     * else is queued, it queues null so the swap empties the current slot. It moves a retry phase
     * to -26059 and swaps. It returns the request that was current, which the caller then
     * completes.
     */
    private SessionRequest takeRequest() {
        SessionRequest swapRequest;
        boolean hasFlush = false;
        synchronized (this) {
            if (!assertionsOff && !checkConnected()) {
                throw new AssertionError();
            } else if (!assertionsOff && !checkIdle()) {
                throw new AssertionError();
            } else {
                // During a flush the forced scheduleRetry still lets pending messages schedule a
                // run; only then is the request slot emptied.
                if (stateManager.has(decodeString(-26052, -26687))) {
                    if (!assertionsOff && !Diagnostics.requestGate.isHeld()) {
                        throw new AssertionError();
                    }
                    hasFlush = scheduleRetry(true);
                }
                // A request queued meanwhile is kept and becomes current; only an empty slot gets
                // the null placeholder.
                if (!hasQueuedRequest) {
                    replaceRequest(null, false);
                }
                if (stateManager.has(decodeString(-26063, 11912))) {
                    if (!assertionsOff && !Diagnostics.requestGate.isHeld()) {
                        throw new AssertionError();
                    }
                    stateManager.set(decodeString(-26059, 13617));
                    stateManager.requestStates.switchTo(decodeString(-26112, 9336));
                }
                swapRequest = swapRequest();
                if (hasFlush && !assertionsOff && !checkClosing()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkConnected()) {
                    throw new AssertionError();
                } else if (!assertionsOff && !checkIdle()) {
                    throw new AssertionError();
                }
            }
        }
        return swapRequest;
    }

    /**
     * Requires requestGate to be held. currentRequestFlag is read after handleDeadline, so the
     * Interrupt carries the flag of the request swapped in, not of the one being interrupted.
     */
    @Override
    public void onProgress(long deadline2, long rebindTs) {
        if (!assertionsOff && !Diagnostics.requestGate.isHeld()) {
            throw new AssertionError();
        }
        SessionRequest request = handleDeadline(deadline2, rebindTs);
        if (request != null) {
            request.deliverInterrupt(new Interrupt(currentRequestFlag));
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * Takes the current request out and fails it with the error. Nothing is reported if no request
     * was current.
     */
    @Override
    public void onError(Throwable error) {
        SessionRequest request = takeRequest();
        if (request != null) {
            request.fail(error);
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * Passes the ServingFailure to the request taken from the current slot. flushRequests and
     * onRequest call this after logging.
     */
    @Override
    public void onData(ServingFailure flags) {
        SessionRequest request = takeRequest();
        if (request != null) {
            request.deliverFailure(flags);
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * An IOException is reported with fail, the same as onError.
     */
    @Override
    public void onIOError(IOException cause) {
        SessionRequest request = takeRequest();
        if (request != null) {
            request.fail(cause);
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * Called directly by flushRequests and onRequest for an Interrupt; the taken request receives
     * it through deliverInterrupt.
     */
    public void onInterrupt(Interrupt intr) {
        SessionRequest request = takeRequest();
        if (request != null) {
            request.deliverInterrupt(intr);
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * Reached through a Shutdown from the sender; the taken request completes as
     * RequestOutcome.SUCCEEDED.
     */
    @Override
    public void onReady() {
        SessionRequest request = takeRequest();
        if (request != null) {
            request.complete(RequestOutcome.SUCCEEDED);
        }
        if (!assertionsOff && !Diagnostics.requestGate.isReleased()) {
            throw new AssertionError();
        }
    }

    /**
     * Queues the new request. A request it displaces is interrupted with an Interrupt built from
     * the new request's expectCache flag.
     */
    @Override
    public void onRequestResult(SessionRequest request, boolean expectCache) {
        SessionRequest current = attachRequest(request, expectCache);
        if (current != null) {
            current.deliverInterrupt(new Interrupt(expectCache));
        }
    }

    /**
     * Clears the request side by queuing null, then interrupts the displaced request with the
     * registry. Under the monitor it marks the handler closing and calls onActiveChanged(true).
     * That queues a placeholder and clears nextRebindTime, so a run follows, and that run's
     * close(false) then marks the handler closed.
     */
    @Override
    public void onUpdate(SlotRegistry registry) {
        SessionRequest current = attachRequest(null, false);
        if (current != null) {
            current.deliverInterrupt(new Interrupt(registry));
        }
        synchronized (this) {
            state = STATE_CLOSING;
            onActiveChanged(true);
        }
    }

    /**
     * Static entry to the private onTimeout. onTimeout acts only when token equals the current
     * deadline.
     */
    static void timeoutAt(StreamConnectionHandler h, long token) {
        h.onTimeout(token);
    }

    /**
     * Lazily filled cache, the same length as encodedStrings, so each entry is decoded at most
     * once.
     */
    private static final String[] decodedStrings;

    /**
     * Maps index to a slot, decodes that slot with two 8-bit keys derived from keySeed and the
     * entry's first character, then interns and caches the result. Later calls with the same index
     * return the cached string, whatever keySeed they pass.
     */
    private static String decodeString(int index, int keySeed) {
        // & 0xffff keeps the low 16 bits, so the slot can be 0 to 65535; any index whose slot is
        // 33 or more throws ArrayIndexOutOfBoundsException.
        int key = (index ^ 0xffff9a20) & 0xffff;
        if (decodedStrings[key] == null) {
            if (encodedStrings[key] == null) return ""; // empty table
            char[] decodedString = encodedStrings[key].toCharArray();
            int seedOffset;
            // the first character selects the offset applied to both seeds
            switch (decodedString[0] & 255) {
                case 0: seedOffset = 60; break;
                case 1: seedOffset = 166; break;
                case 2: seedOffset = 194; break;
                case 3: seedOffset = 73; break;
                case 4: seedOffset = 56; break;
                case 5: seedOffset = 34; break;
                case 6: seedOffset = 204; break;
                case 7: seedOffset = 159; break;
                case 8: seedOffset = 153; break;
                case 9: seedOffset = 89; break;
                case 10: seedOffset = 24; break;
                case 11: seedOffset = 111; break;
                case 12: seedOffset = 30; break;
                case 13: seedOffset = 66; break;
                case 14: seedOffset = 83; break;
                case 15: seedOffset = 131; break;
                case 16: seedOffset = 57; break;
                case 17: seedOffset = 72; break;
                case 18: seedOffset = 88; break;
                case 19: seedOffset = 104; break;
                case 20: seedOffset = 157; break;
                case 21: seedOffset = 232; break;
                case 22: seedOffset = 243; break;
                case 23: seedOffset = 205; break;
                case 24: seedOffset = 121; break;
                case 25: seedOffset = 45; break;
                case 26: seedOffset = 175; break;
                case 27: seedOffset = 206; break;
                case 28: seedOffset = 107; break;
                case 29: seedOffset = 20; break;
                case 30: seedOffset = 254; break;
                case 31: seedOffset = 218; break;
                case 32: seedOffset = 115; break;
                case 33: seedOffset = 248; break;
                case 34: seedOffset = 221; break;
                case 35: seedOffset = 38; break;
                case 36: seedOffset = 19; break;
                case 37: seedOffset = 210; break;
                case 38: seedOffset = 213; break;
                case 39: seedOffset = 188; break;
                case 40: seedOffset = 108; break;
                case 41: seedOffset = 155; break;
                case 42: seedOffset = 21; break;
                case 43: seedOffset = 184; break;
                case 44: seedOffset = 154; break;
                case 45: seedOffset = 96; break;
                case 46: seedOffset = 43; break;
                case 47: seedOffset = 16; break;
                case 48: seedOffset = 7; break;
                case 49: seedOffset = 4; break;
                case 50: seedOffset = 173; break;
                case 51: seedOffset = 183; break;
                case 52: seedOffset = 55; break;
                case 53: seedOffset = 224; break;
                case 54: seedOffset = 134; break;
                case 55: seedOffset = 193; break;
                case 56: seedOffset = 103; break;
                case 57: seedOffset = 5; break;
                case 58: seedOffset = 191; break;
                case 59: seedOffset = 13; break;
                case 60: seedOffset = 11; break;
                case 61: seedOffset = 151; break;
                case 62: seedOffset = 219; break;
                case 63: seedOffset = 77; break;
                case 64: seedOffset = 95; break;
                case 65: seedOffset = 70; break;
                case 66: seedOffset = 249; break;
                case 67: seedOffset = 28; break;
                case 68: seedOffset = 165; break;
                case 69: seedOffset = 244; break;
                case 70: seedOffset = 47; break;
                case 71: seedOffset = 200; break;
                case 72: seedOffset = 84; break;
                case 73: seedOffset = 10; break;
                case 74: seedOffset = 99; break;
                case 75: seedOffset = 116; break;
                case 76: seedOffset = 143; break;
                case 77: seedOffset = 133; break;
                case 78: seedOffset = 0; break;
                case 79: seedOffset = 23; break;
                case 80: seedOffset = 71; break;
                case 81: seedOffset = 239; break;
                case 82: seedOffset = 203; break;
                case 83: seedOffset = 168; break;
                case 84: seedOffset = 187; break;
                case 85: seedOffset = 94; break;
                case 86: seedOffset = 124; break;
                case 87: seedOffset = 246; break;
                case 88: seedOffset = 37; break;
                case 89: seedOffset = 101; break;
                case 90: seedOffset = 98; break;
                case 91: seedOffset = 178; break;
                case 92: seedOffset = 233; break;
                case 93: seedOffset = 91; break;
                case 94: seedOffset = 118; break;
                case 95: seedOffset = 113; break;
                case 96: seedOffset = 177; break;
                case 97: seedOffset = 50; break;
                case 98: seedOffset = 126; break;
                case 99: seedOffset = 253; break;
                case 100: seedOffset = 18; break;
                case 101: seedOffset = 185; break;
                case 102: seedOffset = 128; break;
                case 103: seedOffset = 78; break;
                case 104: seedOffset = 31; break;
                case 105: seedOffset = 32; break;
                case 106: seedOffset = 9; break;
                case 107: seedOffset = 226; break;
                case 108: seedOffset = 220; break;
                case 109: seedOffset = 170; break;
                case 110: seedOffset = 195; break;
                case 111: seedOffset = 234; break;
                case 112: seedOffset = 236; break;
                case 113: seedOffset = 64; break;
                case 114: seedOffset = 228; break;
                case 115: seedOffset = 230; break;
                case 116: seedOffset = 52; break;
                case 117: seedOffset = 179; break;
                case 118: seedOffset = 79; break;
                case 119: seedOffset = 58; break;
                case 120: seedOffset = 171; break;
                case 121: seedOffset = 3; break;
                case 122: seedOffset = 231; break;
                case 123: seedOffset = 147; break;
                case 124: seedOffset = 122; break;
                case 125: seedOffset = 114; break;
                case 126: seedOffset = 62; break;
                case 127: seedOffset = 141; break;
                case 128: seedOffset = 100; break;
                case 129: seedOffset = 129; break;
                case 130: seedOffset = 190; break;
                case 131: seedOffset = 156; break;
                case 132: seedOffset = 75; break;
                case 133: seedOffset = 92; break;
                case 134: seedOffset = 215; break;
                case 135: seedOffset = 12; break;
                case 136: seedOffset = 172; break;
                case 137: seedOffset = 225; break;
                case 138: seedOffset = 217; break;
                case 139: seedOffset = 42; break;
                case 140: seedOffset = 76; break;
                case 141: seedOffset = 87; break;
                case 142: seedOffset = 112; break;
                case 143: seedOffset = 14; break;
                case 144: seedOffset = 6; break;
                case 145: seedOffset = 216; break;
                case 146: seedOffset = 120; break;
                case 147: seedOffset = 245; break;
                case 148: seedOffset = 197; break;
                case 149: seedOffset = 15; break;
                case 150: seedOffset = 119; break;
                case 151: seedOffset = 189; break;
                case 152: seedOffset = 150; break;
                case 153: seedOffset = 169; break;
                case 154: seedOffset = 106; break;
                case 155: seedOffset = 207; break;
                case 156: seedOffset = 137; break;
                case 157: seedOffset = 93; break;
                case 158: seedOffset = 144; break;
                case 159: seedOffset = 29; break;
                case 160: seedOffset = 174; break;
                case 161: seedOffset = 40; break;
                case 162: seedOffset = 135; break;
                case 163: seedOffset = 138; break;
                case 164: seedOffset = 130; break;
                case 165: seedOffset = 250; break;
                case 166: seedOffset = 90; break;
                case 167: seedOffset = 39; break;
                case 168: seedOffset = 242; break;
                case 169: seedOffset = 167; break;
                case 170: seedOffset = 149; break;
                case 171: seedOffset = 125; break;
                case 172: seedOffset = 251; break;
                case 173: seedOffset = 139; break;
                case 174: seedOffset = 227; break;
                case 175: seedOffset = 164; break;
                case 176: seedOffset = 1; break;
                case 177: seedOffset = 123; break;
                case 178: seedOffset = 162; break;
                case 179: seedOffset = 202; break;
                case 180: seedOffset = 33; break;
                case 181: seedOffset = 255; break;
                case 182: seedOffset = 181; break;
                case 183: seedOffset = 192; break;
                case 184: seedOffset = 46; break;
                case 185: seedOffset = 127; break;
                case 186: seedOffset = 146; break;
                case 187: seedOffset = 186; break;
                case 188: seedOffset = 158; break;
                case 189: seedOffset = 238; break;
                case 190: seedOffset = 61; break;
                case 191: seedOffset = 132; break;
                case 192: seedOffset = 117; break;
                case 193: seedOffset = 102; break;
                case 194: seedOffset = 110; break;
                case 195: seedOffset = 247; break;
                case 196: seedOffset = 2; break;
                case 197: seedOffset = 54; break;
                case 198: seedOffset = 223; break;
                case 199: seedOffset = 63; break;
                case 200: seedOffset = 86; break;
                case 201: seedOffset = 161; break;
                case 202: seedOffset = 237; break;
                case 203: seedOffset = 152; break;
                case 204: seedOffset = 82; break;
                case 205: seedOffset = 176; break;
                case 206: seedOffset = 235; break;
                case 207: seedOffset = 59; break;
                case 208: seedOffset = 182; break;
                case 209: seedOffset = 17; break;
                case 210: seedOffset = 68; break;
                case 211: seedOffset = 211; break;
                case 212: seedOffset = 209; break;
                case 213: seedOffset = 241; break;
                case 214: seedOffset = 67; break;
                case 215: seedOffset = 44; break;
                case 216: seedOffset = 148; break;
                case 217: seedOffset = 35; break;
                case 218: seedOffset = 25; break;
                case 219: seedOffset = 208; break;
                case 220: seedOffset = 74; break;
                case 221: seedOffset = 142; break;
                case 222: seedOffset = 163; break;
                case 223: seedOffset = 196; break;
                case 224: seedOffset = 222; break;
                case 225: seedOffset = 229; break;
                case 226: seedOffset = 36; break;
                case 227: seedOffset = 22; break;
                case 228: seedOffset = 145; break;
                case 229: seedOffset = 201; break;
                case 230: seedOffset = 81; break;
                case 231: seedOffset = 180; break;
                case 232: seedOffset = 136; break;
                case 233: seedOffset = 51; break;
                case 234: seedOffset = 97; break;
                case 235: seedOffset = 69; break;
                case 236: seedOffset = 212; break;
                case 237: seedOffset = 27; break;
                case 238: seedOffset = 53; break;
                case 239: seedOffset = 199; break;
                case 240: seedOffset = 198; break;
                case 241: seedOffset = 105; break;
                case 242: seedOffset = 80; break;
                case 243: seedOffset = 252; break;
                case 244: seedOffset = 214; break;
                case 245: seedOffset = 26; break;
                case 246: seedOffset = 140; break;
                case 247: seedOffset = 41; break;
                case 248: seedOffset = 85; break;
                case 249: seedOffset = 240; break;
                case 250: seedOffset = 65; break;
                case 251: seedOffset = 48; break;
                case 252: seedOffset = 49; break;
                case 253: seedOffset = 8; break;
                case 254: seedOffset = 109; break;
                // The masked value is 0 to 255, so the default covers only 255.
                default: seedOffset = 160; break;
            }
            // The low byte of keySeed minus the offset, wrapped into 0 to 255. For keySeed 0x1234
            // and offset 0x10 this is 0x34 - 0x10 = 0x24.
            int streamSeed = (keySeed & 255) - seedOffset;
            if (streamSeed < 0) {
                streamSeed += 256;
            }
            // The second byte of keySeed minus the offset, wrapped. For keySeed 0x1234 and offset
            // 0x40, 0x12 - 0x40 is negative, so 256 is added, giving 0xD2.
            int xorSeed = ((keySeed & 65535) >>> 8) - seedOffset;
            if (xorSeed < 0) {
                xorSeed += 256;
            }
            // Characters at even positions use streamSeed and those at odd positions use xorSeed.
            // Each key evolves from the characters it has already produced.
            for (int i = 0; i < decodedString.length; i++) {
                if (i % 2 == 0) {
                    decodedString[i] = (char) (decodedString[i] ^ streamSeed);
                    // Rotates the 8-bit key left by 5. For 0x81, (0x81 << 5) & 255 is 0x20 and
                    // 0x81 >>> 3 is 0x10, so the result is 0x30.
                    streamSeed = ((streamSeed << 5) | (streamSeed >>> 3)) & 255;
                    // Mixes in the character just decoded, so one wrong character changes the key
                    // for the rest of that half of the string; & 255 keeps the key to 8 bits.
                    streamSeed = (streamSeed ^ decodedString[i]) & 255;
                } else {
                    decodedString[i] = (char) (decodedString[i] ^ xorSeed);
                    xorSeed = ((xorSeed << 5) | (xorSeed >>> 3)) & 255;
                    xorSeed = (xorSeed ^ decodedString[i]) & 255;
                }
            }
            // Interned so that equal names share one String instance, which is then cached in the
            // slot.
            decodedStrings[key] = new String(decodedString).intern();
        }
        return decodedStrings[key];
    }

    /**
     * Filled once by the static block; null slots make decodeString return without caching.
     */
    private static final String[] encodedStrings;
    /**
     * Computed once from the class's assertion status. Every guard tests it first, so with
     * assertions off none of the check methods runs.
     */
    private static final boolean assertionsOff;

    static {
        // Fixed at 33 entries, the same as decodedStrings. A packed table with more entries would
        // overflow this array.
        String[] strings = new String[33];
        int count = 0;
        String packedStrings = "";
        int packedLength = "".length();
        // Length of the first entry in the first part; the lengths of later entries are read from
        // the packed text.
        int charBatchSize = 15;
        int charBatchOffset = -1;
        int batchKey = 95;
        boolean lastPart = false;
        while (true) {
            if (packedStrings.length() == 0) break; // the string table was left empty
            // Steps over the length character that comes before each entry; starting at -1 makes
            // the first entry begin at 0.
            charBatchOffset++;
            char[] encodedString = packedStrings.substring(charBatchOffset, charBatchOffset + charBatchSize).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles every 7 characters and is combined with batchKey, so each part
                // of the table has its own key sequence.
                switch (i % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                encodedString[i] = (char) (encodedString[i] ^ (batchKey ^ mask));
                i++;
            } while (i < encodedString.length);
            // Entries are stored in the order they are read, so an entry's position in the packed
            // text is its slot.
            strings[count++] = new String(encodedString).intern();
            // Moves to the character right after the entry, which holds the next entry's length
            // when more text follows.
            charBatchOffset += charBatchSize;
            if (charBatchOffset < packedLength) {
                // each following entry is prefixed by its length
                charBatchSize = packedStrings.charAt(charBatchOffset);
                continue;
            }
            // The second part is always the last one, so the loop ends after it.
            if (lastPart) {
                break;
            }
            // the second part of the table uses its own first length and key
            packedStrings = "";
            packedLength = "".length();
            // '#' is used as its char value, so the first entry of the second part is 35
            // characters long.
            charBatchSize = '#';
            charBatchOffset = -1;
            batchKey = 4;
            lastPart = true;
        }
        // Both tables must be set before the two lines below call decodeString; moving them later
        // would make those calls fail with a NullPointerException.
        encodedStrings = strings;
        decodedStrings = new String[33];
        // desiredAssertionStatus reports whether assertions would be enabled for this class when
        // it is initialized.
        assertionsOff = !StreamConnectionHandler.class.desiredAssertionStatus();
        // The logger name comes from the table, so the logger is created only after the table is
        // ready.
        logger = Logger.getLogger(decodeString(-26074, 2018));
        // Defaults to 1000 ms. drainMessages and scheduleRetry add it to the current time to set
        // the next deadline.
        rebindDelayMillis = ConfigReader.getLong(decodeString(-26080, -23264), 1000L);
    }
}
