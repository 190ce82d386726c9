package com.soldanor.f.listen;

import com.soldanor.buffer.SlotRegistry;
import com.soldanor.buffer.Throttle;
import com.soldanor.session.direct.DirectBridge;
import com.soldanor.session2.StreamException;
import com.soldanor.session2.buffer.Priority;
import com.soldanor.session2.buffer.StreamStatus;

/**
 * The engine of a remote-peer session's stream. It runs the requests waiting for the session
 * (requestQueue) when it runs: at once when scheduled with no delay, else at the first request after
 * its deadline; and at each update once direct delivery is enabled. It keeps the stream's position
 * in the peer's time, from which the peer's clock is calibrated, and the pacing the peer asks for.
 */
public class StreamEngine implements DirectBridge {
    final PendingQueue requestQueue = new PendingQueue();

    private final Mode mode;

    private final StreamStatus status;

    private final SessionHandler channel = new StreamSession(this) { };

    private volatile Priority policy;

    private volatile boolean direct;

    private volatile boolean dirty;

    private volatile boolean stopped;

    private volatile long position;

    private volatile long deadline;

    public StreamEngine(Mode mode, StreamStatus status) {
        this.mode = mode;
        this.status = status;
    }

    /** The handler the session's connection reaches this engine through. */
    SessionHandler getChannel() {
        return channel;
    }

    public Mode getMode() {
        return mode;
    }

    public void enableDirect() {
        direct = true;
    }

    public void setPolicy(Priority policy) {
        this.policy = policy;
    }

    public StreamStatus getStatus() {
        return status;
    }

    public void stop() {
        stopped = true;
        requestQueue.close();
    }

    public void applyUpdate(SlotRegistry update, long estimate) {
        if (stopped) {
            return;
        }
        if (estimate >= 0) {
            position = estimate;
        }
        dirty = true;
        SessionManager.getRegistry().debug("Update " + update + " applied at priority " + policy);
        if (direct) {
            run();
        }
    }

    void setPosition(long time) throws StreamException {
        if (stopped) {
            throw new StreamException("The stream is stopped");
        }
        position = time;
        status.calibration.calibrate(time);
    }

    /** Paces the stream as the peer asks. */
    void applyControl(Throttle control) {
        status.throttle = control;
    }

    long toClientTime(long serverTime) {
        return serverTime - status.calibration.getOffset();
    }

    long toServerTime(long clientTime) {
        return clientTime + status.calibration.getOffset();
    }

    /** How far the time is past the stream's position. */
    long computeDelta(long time) {
        return time - position;
    }

    private void run() {
        dirty = false;
        requestQueue.flush();
    }

    static void markDirty(StreamEngine engine, boolean dirty) {
        engine.dirty = dirty;
    }

    /** The time the engine is due to run. */
    static long context(StreamEngine engine) {
        return engine.deadline;
    }

    /** Sets the engine to run after delay ms; with none, it runs now (only if it has changes, when dirtyOnly). */
    static void schedule(StreamEngine engine, boolean dirtyOnly, long delay) {
        engine.deadline = System.currentTimeMillis() + delay;
        if (delay <= 0 && (engine.dirty || !dirtyOnly)) {
            engine.run();
        }
    }
}
