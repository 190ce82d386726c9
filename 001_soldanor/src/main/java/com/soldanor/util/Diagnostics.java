package com.soldanor.util;

/**
 * Keeps track of the asynchronous operation (see TraceHandle) the current thread has opened and not
 * handed on; and holds the gates that the checks (run with assertions enabled) use to tell what a
 * thread is inside of.
 */
public class Diagnostics {

    /** The server's diagnostics. */
    public static final Diagnostics instance = new Diagnostics();

    /** The session of the operations that belong to no client session. */
    public static final TraceSession STANDARD = new TraceSession(instance);

    /** Same as STANDARD. */
    public static final TraceSession DEFAULT = STANDARD;

    /** The views the callers take of the server's diagnostics: all the same instance. */
    public static final Diagnostics tracer = instance, root = instance, probe = instance, CONTEXT = instance;

    public static final boolean checksEnabled = Diagnostics.class.desiredAssertionStatus();

    /** Held by a thread while it serves a request. */
    public static final Gate requestGate = new Gate();

    /** Held by a thread while it sends updates. */
    public static final Gate updateGate = new Gate();

    /** Tells whether, and for what, the current thread holds it. */
    public static final class Gate {
        private final ThreadLocal<Object> owner = new ThreadLocal<Object>();

        public void hold(Object holder) {
            owner.set(holder);
        }

        public void release() {
            owner.remove();
        }

        public boolean isHeld() {
            return owner.get() != null;
        }

        public boolean isReleased() {
            return owner.get() == null;
        }
    }

    private final ThreadLocal<TraceHandle> current = new ThreadLocal<TraceHandle>();

    private final java.util.concurrent.atomic.AtomicInteger openChannels = new java.util.concurrent.atomic.AtomicInteger();

    private final java.util.concurrent.atomic.AtomicLong sessions = new java.util.concurrent.atomic.AtomicLong();

    private final java.util.concurrent.atomic.AtomicLong requests = new java.util.concurrent.atomic.AtomicLong();

    /** Counts a connection accepted. */
    public void channelOpened(java.nio.channels.SocketChannel channel) {
        openChannels.incrementAndGet();
    }

    /** Counts a connection closed. */
    public void channelClosed() {
        openChannels.decrementAndGet();
    }

    /** Counts a session started on a connection. */
    public void sessionOpened(Object session) {
        sessions.incrementAndGet();
    }

    /** The operation the current thread has open, to hand on with the work it starts. */
    public Object snapshot() {
        return current();
    }

    public static TraceHandle openTrace(Diagnostics diagnostics, String name) {
        TraceHandle handle = new TraceHandle(diagnostics, name);
        diagnostics.current.set(handle);
        return handle;
    }

    /** The operation the current thread has opened last and not handed on, or null. */
    public TraceHandle current() {
        return current.get();
    }

    void detached(TraceHandle handle) {
        if (current.get() == handle) {
            current.remove();
        }
    }

    /** Counts a request parsed. */
    public void record(Object request) {
        requests.incrementAndGet();
    }

    /** A request starts on the current thread: nothing is open on it yet. */
    public void begin() {
        clear();
    }

    /** Forgets the operation the current thread has open. */
    public void clear() {
        current.remove();
    }

    /** The current thread is done with the operation it has open: it is closed. */
    public void checkpoint() {
        TraceHandle handle = current();
        if (handle != null) {
            handle.close();
        }
    }

    /** Leaves the current thread as it was before a request: no operation open, no gate held. */
    public void reset() {
        clear();
        requestGate.release();
        updateGate.release();
    }

    /** The operation new ones open under: the current thread's. */
    public TraceHandle getContext() {
        return current();
    }

    /** A step named name of the operation parent (null for none). */
    public static Trace create(TraceHandle parent, String name) {
        return new Trace(parent, name);
    }

    /** Work run at startup must not run inside a request or an update: fails when the current thread holds a gate. */
    public void check() {
        if (requestGate.isHeld() || updateGate.isHeld()) {
            throw new com.soldanor.init.StartupException("Startup work run inside a request or an update");
        }
    }

    /** Stops the server: what its start registered to stop runs now. */
    public void stop() {
        com.soldanor.init.Logger.getLogger("soldanor.server").warn("Stopping the server");
        com.soldanor.runtime.Lifecycle.stop();
    }

    /** Opens on the current thread an operation named name under context, ended by its release(). */
    public static ItemEventListener acquire(TraceHandle context, String name) {
        return new ItemEventListener(openTrace(instance, context == null ? name : context + "/" + name));
    }
}
