package com.soldanor.buffer;

import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.ItemFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A session's subscriptions: its item groups (tables) by id, live or reserved while their activation is told
 * (level 0), the item senders it streams, and the connections its groups deliver to. Closed once the session
 * ends, with the reason it ended.
 */
public class SessionSubscriptions {
    final Status status = new Status();
    final Senders subscriptions = new Senders();
    final Sinks dispatcher = new Sinks();
    private final String sessionId;
    private final Map<Integer, ItemGroup> groups = new HashMap<Integer, ItemGroup>();
    private SlotRegistry closeReason;

    public SessionSubscriptions(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return sessionId;
    }

    synchronized ItemGroup findGroup(ItemGroup group) {
        return groups.get(group.getId());
    }

    /** The group takes its place before its activation is told; level 0 keeps the others waiting. */
    synchronized void reserveGroup(ItemGroup group) {
        group.setLevel(0);
        groups.put(group.getId(), group);
    }

    synchronized void releaseGroup(ItemGroup group) {
        groups.remove(group.getId(), group);
    }

    synchronized void addGroup(ItemGroup group, boolean reserved) {
        group.initialize();
        groups.put(group.getId(), group);
    }

    synchronized void removeGroup(ItemGroup group) {
        groups.remove(group.getId(), group);
        group.setLevel(0);
    }

    /** The subscriptions of the request's group join the group of the table. */
    synchronized void mergeGroup(ItemGroup group, ItemGroup request) {
        for (Iterator i = request.subscriptionIterator(); i.hasNext();) {
            group.addSubscription((Subscription) i.next());
        }
    }

    /** The group's connection, changed by a request, is held for it. */
    synchronized void refreshGroup(ItemGroup group) {
        if (group.getSink() != null) {
            dispatcher.register(group.getSink(), false);
        }
    }

    synchronized void reconfigureGroup(ItemGroup group) {
        refreshGroup(group);
    }

    public synchronized boolean isClosed() {
        return closeReason != null;
    }

    public synchronized SlotRegistry getSlotRegistry() {
        return closeReason;
    }

    public synchronized void close(SlotRegistry reason) {
        closeReason = reason;
        groups.clear();
        status.streaming = false;
    }

    /** The stream goes on (started: with its first item); a closed session has none. */
    void resume(boolean started) throws ItemFilter {
        if (isClosed()) {
            throw new ItemFilter("Session " + sessionId + " is closed");
        }
        synchronized (this) {
            notifyAll();
        }
    }

    /** Whether the session streams its items, and whether the client paused it. */
    static final class Status {
        private boolean streaming;
        private boolean paused;

        boolean isStreaming() {
            return streaming;
        }

        boolean isPaused() {
            return paused;
        }
    }

    /** The item senders the session streams. */
    final class Senders {
        private final ItemIndex index = new ItemIndex();

        void register(ItemStats item, SubscriptionRequest request, boolean stream) throws ItemFilter {
            if (isClosed()) {
                throw new ItemFilter("Session " + sessionId + " is closed");
            }
            index.addItem(item);
            status.streaming |= stream;
        }
    }

    /** The connections the session's groups deliver to, each held as many times as it is registered. */
    static final class Sinks {
        private final Map<ConnectionHandle, Integer> held = new HashMap<ConnectionHandle, Integer>();

        /** Holds the connection once more, or (exclusive) once only. */
        synchronized void register(ConnectionHandle sink, boolean exclusive) {
            Integer count = held.get(sink);
            held.put(sink, exclusive || count == null ? 1 : count + 1);
        }

        /** Gives back one hold of the connection, or (all) every one. */
        synchronized void release(ConnectionHandle sink, boolean all) {
            Integer count = held.get(sink);
            if (count != null && (all || count == 1)) {
                held.remove(sink);
            } else if (count != null) {
                held.put(sink, count - 1);
            }
        }
    }
}
