package com.soldanor.session2;

import com.soldanor.util.timer.ScheduledTask;
import com.soldanor.util.timer.Scheduler;

/**
 * The state of a stream connection, as named states: a main one (set) and a sub one (entered), and
 * two phases, the request side and the rebind side, each either idle or in a named step. The timed
 * steps of the request side are scheduled through it with a token; a step whose token is no longer
 * the current one was overtaken (its phase was left) and does nothing.
 */
class ConnectionState {
    private static final Scheduler timer = new Scheduler("Stream connection timer");

    /** A phase of the connection: idle, or in a named step. */
    static final class Phase {
        private String step;
        private long token;

        /** Starts the named step. */
        void switchTo(String name) {
            step = name;
        }

        /** Ends the step the phase is in, and overtakes the timed step it had scheduled. */
        void leave() {
            step = null;
            token++;
        }

        /** Back to idle. */
        void reset() {
            step = null;
        }

        boolean isActive() {
            return step != null;
        }

        boolean isIdle() {
            return step == null;
        }
    }

    final Phase requestStates = new Phase();

    final Phase rebindStates = new Phase();

    private String main = "";

    private String sub = "";

    void set(String state) {
        main = state;
    }

    void enter(String state) {
        sub = state;
    }

    boolean has(String state) {
        return main.equals(state);
    }

    boolean hasSub(String state) {
        return sub.equals(state);
    }

    boolean expectMain(String state) {
        return has(state);
    }

    boolean expectNotMain(String state) {
        return !has(state);
    }

    boolean expectSub(String state) {
        return hasSub(state);
    }

    boolean expectNotSub(String state) {
        return !hasSub(state);
    }

    /** The token of the timed step of the request side now current. */
    synchronized long currentToken() {
        return requestStates.token;
    }

    /**
     * Runs the task at the given time for the step the request side is in: the task gets that step's
     * token. Busy and idle connections share the one timer.
     */
    synchronized void schedule(ScheduledTask task, long time, boolean busy) {
        long token = ++requestStates.token;
        timer.schedule(() -> task.run(token), time - System.currentTimeMillis());
    }

    /** Runs the task at the given time, with that time as its token. */
    void scheduleAt(ScheduledTask task, long time, boolean busy) {
        timer.schedule(() -> task.run(time), time - System.currentTimeMillis());
    }
}
