package com.soldanor.f.listen;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The requests waiting for a session, started in order by flush() (one put first goes ahead); and the
 * time base the queue's times count from. A closed queue takes no more requests.
 */
class PendingQueue {
    private final Deque<QueuedRequest> waiting = new ArrayDeque<QueuedRequest>();

    private final long created = System.currentTimeMillis();

    private boolean closed;

    synchronized boolean enqueue(boolean first, QueuedRequest request) {
        if (closed) {
            return false;
        }
        if (first) {
            waiting.addFirst(request);
        } else {
            waiting.addLast(request);
        }
        return true;
    }

    /** Queues the request only when no other is waiting. */
    synchronized boolean offer(QueuedRequest request) {
        return waiting.isEmpty() && enqueue(false, request);
    }

    void flush() {
        QueuedRequest request;
        while ((request = poll()) != null) {
            request.run();
        }
    }

    private synchronized QueuedRequest poll() {
        return waiting.poll();
    }

    synchronized void close() {
        closed = true;
    }

    long toQueueTime(long time) {
        return time - origin();
    }

    long fromQueueTime(long queueTime) {
        return queueTime + origin();
    }

    /** The time the queue's times count from: its creation. */
    long origin() {
        return created;
    }
}
