/*
 * Serialises a session's send, receive and control tasks. The caller that submits while nothing is
 * running becomes the runner and drains the queue on its own thread; later submitters only enqueue
 * and return. Each task is wrapped so that a pending flag is raised while it runs and a runtime
 * failure sets the error flag. Aborting disables the queue, so later submits are refused.
 */
package com.soldanor.net.channel;

import com.soldanor.net.channel.output.SendResult;

import java.net.Socket;
import java.util.ArrayDeque;

/**
 * Runs the send, receive and control operations of a session one at a time,
 * in the order they are submitted.
 */
class OutputQueue {

    private final Socket socket;

    /**
     * The queue and running are guarded by this object's monitor. The flags below are volatile, so
     * the state queries need no lock.
     */
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    private boolean running = false;

    private volatile boolean readPending = false;

    private volatile boolean writePending = false;

    private volatile boolean enabled = true;

    private volatile boolean error = false;

    OutputQueue(Socket socket) {
        this.socket = socket;
    }

    boolean isReadPending() {
        return readPending;
    }

    boolean isWritePending() {
        return writePending;
    }

    /**
     * Work is refused once the queue has been aborted or once the socket is closed.
     */
    boolean isEnabled() {
        return enabled && !socket.isClosed();
    }

    boolean hasError() {
        return error;
    }

    boolean submitSend(SendTask task) {
        return submit(task, true);
    }

    boolean submitReceive(ReceiveTask task) {
        return submit(task, false);
    }

    boolean submitControl(ControlTask task) {
        return submit(task, true);
    }

    private boolean submit(Runnable task, boolean write) {
        synchronized (this) {
            if (!isEnabled()) {
                return false;
            }
            // The finally clears both pending flags, whichever of them this task set.
            queue.add(() -> {
                if (write) {
                    writePending = true;
                } else {
                    readPending = true;
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    error = true;
                    throw e;
                } finally {
                    writePending = false;
                    readPending = false;
                }
            });
            // Another submission is already draining the queue and will run this task, so true is
            // returned before the task has executed.
            if (running) {
                return true;
            }
            running = true;
        }
        // Tasks run outside the lock, so submitters are not blocked while one executes. A task
        // that submits another from inside finds running set, enqueues it, and the loop runs it
        // next.
        while (true) {
            Runnable next;
            synchronized (this) {
                next = queue.poll();
                if (next == null) {
                    running = false;
                    return true;
                }
            }
            try {
                next.run();
            } catch (RuntimeException e) {
                synchronized (this) {
                    running = false;
                }
                throw e;
            }
        }
    }

    /** Drops the queued sends; tells what was dropped, or null. */
    synchronized SendResult abortSend(String reason, ErrorInfo e) {
        return abort(reason, e);
    }

    synchronized SendResult abortReceive(String reason, ErrorInfo e) {
        return abort(reason, e);
    }

    private SendResult abort(String reason, ErrorInfo e) {
        enabled = false;
        if (queue.isEmpty()) {
            return null;
        }
        // For example, reason "aborted" with three queued tasks gives the message "aborted 3".
        SendResult result = new SendResult(reason + " " + queue.size(), e);
        queue.clear();
        return result;
    }

    synchronized void clear() {
        queue.clear();
    }
}
