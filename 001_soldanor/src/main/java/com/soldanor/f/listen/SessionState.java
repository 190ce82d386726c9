package com.soldanor.f.listen;

import com.soldanor.core.ConstraintException;
import com.soldanor.net.channel.ErrorInfo;
import com.soldanor.session.SessionBridge;
import com.soldanor.session2.RequestException;
import com.soldanor.session2.SessionStartException;
import com.soldanor.session2.buffer.SessionFactory;
import com.soldanor.session2.buffer.StreamStatus;
import com.soldanor.util.SessionFailure;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * The low level side of a remote-peer session: its connection to the server, the handler of its
 * engine that the connection reaches, whether it is open, and the error that ended it. It is the
 * sink of the handler: while the session connects, a failure fails the connect task.
 */
class SessionState implements SessionSink {
    enum Status {
        NEW, CONNECTING, OPEN, CLOSED;

        boolean isOpen() {
            return this == OPEN;
        }
    }

    final PeerConnection connection;

    final SessionHandler handler;

    volatile Status status = Status.NEW;

    private volatile ErrorInfo error;

    private volatile ConnectTask connecting;

    SessionState(SessionFactory factory, SessionHandler handler) {
        this.connection = new PeerConnection(factory.getServerName());
        this.handler = handler;
        SessionHandler.setSink(handler, this);
    }

    /** What ended the session, or null. */
    ErrorInfo getSessionInfo() {
        return error;
    }

    /**
     * Connects the session; listener is told when it is open (its first update applied) or failed.
     * A start time puts the stream there; one not fresh resumes it where it was.
     */
    void start(StartListener listener, SessionBridge.Mode mode, StreamStatus stream, Long timestamp, boolean fresh)
            throws SessionStartException, ConstraintException {
        synchronized (this) {
            if (status != Status.NEW) {
                throw new ConstraintException("The session was started already");
            }
            status = Status.CONNECTING;
        }
        try {
            if (timestamp != null) {
                handler.setPosition(timestamp);
            } else if (!fresh) {
                handler.resumeLast();
            }
        } catch (Exception e) {
            status = Status.CLOSED;
            throw new SessionStartException("The " + mode + " stream could not be placed: " + e.getMessage());
        }
        new SessionConnector(this).connect(listener);
    }

    /** Closes the session; true if it was still connecting. */
    boolean stop() {
        boolean inflight;
        synchronized (this) {
            inflight = status == Status.CONNECTING;
            status = Status.CLOSED;
        }
        connection.close();
        return inflight;
    }

    synchronized void connecting(ConnectTask task) {
        connecting = task;
    }

    /** Whether the task is the one still connecting the session; it is no more. */
    synchronized boolean endConnecting(ConnectTask task) {
        if (task == null || connecting != task) {
            return false;
        }
        connecting = null;
        return true;
    }

    /** The connect task is over: the session is open, unless it failed or was stopped meanwhile. */
    synchronized void connected(boolean success) {
        connecting = null;
        if (status == Status.CONNECTING) {
            status = success ? Status.OPEN : Status.CLOSED;
        }
    }

    public void onStop() {
        error = ErrorInfo.Kind.CLOSED.create();
        stop();
    }

    public void onRequestError(RequestException exc) {
        failed(ErrorInfo.GENERIC, task -> ConnectTask.failThird(task, exc));
    }

    public void onThrowable(Throwable exc) {
        failed(ErrorInfo.GENERIC, null);
    }

    public void onSessionError(SessionFailure err) {
        failed(ErrorInfo.GENERIC, task -> ConnectTask.failSecond(task, err));
    }

    public void onIoError(IOException exc) {
        failed(ErrorInfo.Kind.IO, task -> ConnectTask.failFirst(task, exc));
    }

    /** Keeps what ended the session; a session still connecting fails its connect task with it. */
    private void failed(ErrorInfo.Kind kind, Consumer<ConnectTask> connectFailure) {
        error = kind.create();
        ConnectTask task = connecting;
        if (connectFailure != null && endConnecting(task)) {
            connectFailure.accept(task);
        }
    }
}
