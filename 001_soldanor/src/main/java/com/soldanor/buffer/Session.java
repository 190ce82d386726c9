package com.soldanor.buffer;

import com.soldanor.session.SessionException;

/**
 * A client session as its queues and tasks see it: its id, its state (open, or closed with a code; whether
 * its bandwidth is limited) and its connection, whose maximum rate the session holds reserved while limited.
 */
public class Session {
    private final State state = new State();
    private final Connection connection;
    private float reserved;

    public Session(String id, Ratio bandwidth) {
        this.connection = new Connection(id, bandwidth);
    }

    public String getId() {
        return connection.id;
    }

    static State getState(Session session) {
        return session.state;
    }

    static Connection getConnection(Session session) {
        return session.connection;
    }

    synchronized void reserveBandwidth(float rate) throws SessionException {
        if (state.closed) {
            throw new SessionException(state.code, "Session closed", connection.id);
        }
        reserved += rate;
    }

    synchronized void releaseBandwidth(float rate) {
        reserved -= rate;
    }

    /** What a session's operations check, and lock, before they run. */
    public static final class State {
        private boolean closed;
        private int code;
        private boolean limited;
        private boolean changed;

        public synchronized void close(int code) {
            this.closed = true;
            this.code = code;
        }

        boolean isClosed() {
            return closed;
        }

        int getCode() {
            return code;
        }

        /** Whether the session's rate is held to its connection's bandwidth. */
        boolean isLimited() {
            return limited;
        }

        public void setLimited(boolean limited) {
            this.limited = limited;
            this.changed = true;
        }

        void setChanged(boolean changed) {
            this.changed = changed;
        }
    }

    /** The connection a session sends on, with its bandwidth. */
    public static final class Connection {
        private final String id;
        private final Ratio bandwidth;

        Connection(String id, Ratio bandwidth) {
            this.id = id;
            this.bandwidth = bandwidth;
        }

        String getId() {
            return id;
        }

        Ratio getBandwidth() {
            return bandwidth;
        }
    }
}
