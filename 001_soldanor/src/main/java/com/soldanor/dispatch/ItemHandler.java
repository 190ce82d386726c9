package com.soldanor.dispatch;

import com.soldanor.g.cache.ItemStats;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.l.util.ByteSequence;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * An item of a data adapter as the sessions share it: it numbers the updates the data adapter sends, keeps
 * the item's current values as its snapshot and hands each update to the senders of the subscribed sessions.
 */
public class ItemHandler {
    private final String name;
    private final ItemReference reference;
    private final List<ItemStats> senders = new ArrayList<>();
    private final List<BiConsumer<String, Map<String, String>>> feeds = new ArrayList<>();
    private Map<String, ByteSequence> state = new HashMap<>();
    private long sequence;
    private boolean snapshotComplete;
    private volatile boolean closed;

    ItemHandler(String name) {
        this.name = name;
        this.reference = new ItemReference(name, this);
    }

    public static ItemHandler fromReference(ItemReference reference) {
        ItemHandler handler = reference.handler;
        return handler.closed ? null : handler;
    }

    public String getName() {
        return name;
    }

    public ItemReference getReference() {
        return reference;
    }

    public boolean isClosed() {
        return closed;
    }

    void close() {
        closed = true;
    }

    public synchronized boolean isSnapshotComplete() {
        return snapshotComplete;
    }

    /**
     * Joins a session's sender to the item: it gets the updates numbered after now, preceded by the
     * item's snapshot where one is held.
     */
    public synchronized void addSender(ItemStats sender) {
        boolean snapshot = !state.isEmpty() && sender.getItemState().hasSnapshot();
        // the snapshot goes under the current number, the updates to come after it
        sender.setSyncPoint(snapshot ? sequence : sequence + 1);
        sender.setThreshold(sequence + 1);
        sender.activate();
        if (snapshot) {
            deliver(sender, new ItemUpdate(new AdapterEvent(name, state, true, null), sequence), true);
        }
        senders.add(sender);
    }

    /** Takes a sender off the item; true when no sender is left. */
    public synchronized boolean removeSender(ItemStats sender) {
        // by identity: a sender's equals may stand for the sender it wraps
        senders.removeIf(s -> s == sender);
        sender.deactivate();
        return senders.isEmpty() && feeds.isEmpty();
    }

    /** Joins a feed that takes the item's current values (by field) on each update. */
    public synchronized void addFeed(BiConsumer<String, Map<String, String>> feed) {
        feeds.add(feed);
    }

    /** Takes a feed off the item; true when nothing is left on it. */
    public synchronized boolean removeFeed(BiConsumer<String, Map<String, String>> feed) {
        feeds.remove(feed);
        return senders.isEmpty() && feeds.isEmpty();
    }

    public void smartUpdate(ItemEvent event, boolean isSnapshot) {
        Map<String, ByteSequence> values = new HashMap<>();
        for (Iterator names = event.getNames(); names.hasNext();) {
            String field = (String) names.next();
            values.put(field, AdapterEvent.toSequence(event.getValue(field)));
        }
        update(values, isSnapshot, event);
    }

    public void smartUpdate(OldItemEvent event, boolean isSnapshot) {
        Map<String, ByteSequence> values = new HashMap<>();
        for (Enumeration names = event.getNames(); names.hasMoreElements();) {
            String field = (String) names.nextElement();
            values.put(field, AdapterEvent.toSequence(event.getValue(field)));
        }
        update(values, isSnapshot, event);
    }

    public void smartUpdate(Map event, boolean isSnapshot) {
        Map<String, ByteSequence> values = new HashMap<>();
        for (Object entry : event.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            values.put(String.valueOf(e.getKey()), AdapterEvent.toSequence(e.getValue()));
        }
        update(values, isSnapshot, event);
    }

    public void smartUpdate(IndexedItemEvent event, boolean isSnapshot) {
        Map<String, ByteSequence> values = new HashMap<>();
        for (int i = 0; i <= event.getMaximumIndex(); i++) {
            String field = event.getName(i);
            if (field != null) {
                values.put(field, AdapterEvent.toSequence(event.getValue(i)));
            }
        }
        update(values, isSnapshot, event);
    }

    /** Numbers the update, merges it into the item's values and hands it to every sender in turn. */
    synchronized void update(Map<String, ByteSequence> values, boolean isSnapshot, Object origin) {
        state = AdapterEvent.merge(state, values);
        ItemUpdate update = new ItemUpdate(new AdapterEvent(name, state, isSnapshot, origin), ++sequence);
        for (ItemStats sender : senders) {
            deliver(sender, update, false);
        }
        if (!feeds.isEmpty()) {
            Map<String, String> current = new HashMap<>();
            for (Map.Entry<String, ByteSequence> field : state.entrySet()) {
                current.put(field.getKey(), field.getValue() == null ? null : field.getValue().toString());
            }
            for (BiConsumer<String, Map<String, String>> feed : feeds) {
                feed.accept(name, current);
            }
        }
    }

    public synchronized void endOfSnapshot() {
        snapshotComplete = true;
    }

    public synchronized void clearSnapshot() {
        state = new HashMap<>();
        snapshotComplete = false;
    }

    private void deliver(ItemStats sender, ItemUpdate update, boolean synchronizing) {
        try {
            sender.handleUpdate(update, synchronizing, null, null);
        } catch (Exception e) {
            AbstractItemDispatcher.getDebugLog().warn("Update of item " + name + " not taken by a session", e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
