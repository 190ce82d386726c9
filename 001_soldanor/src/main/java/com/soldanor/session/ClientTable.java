/*
 * Keeps a session's item groups in two maps guarded by the table's monitor. A group enters through
 * update or register; subscribe then checks that each group is still the one held before starting
 * its items in the item registry, so register must come first. flush later turns ready senders
 * into text messages through the client state, and unsubscribe, fail or close drop entries.
 * Registry calls and sends run outside the monitor, which is taken only to read or change the
 * maps.
 */
package com.soldanor.session;

import com.soldanor.dispatch.ItemRegistry;
import com.soldanor.dispatch.Message;
import com.soldanor.engine.SessionStateException;
import com.soldanor.engine.api.SessionTable;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.net.handler.AdapterException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.util.ServingFailure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The subscriptions of a client session by group id: the senders of their items, that the item flow feeds,
 * and the messages that tell the client of them: "U,group,item|values" for an update, "UNSUB,group" at
 * the end of a subscription, "FAIL,group,code" for a refused one, "FAIL,,code" when all failed.
 */
final class ClientTable implements SessionTable {
    private final ClientState client;
    /**
     * Accepted groups by id, from update or register until unsubscribe, a matching fail or close.
     */
    private final Map<Integer, ItemGroup> groups = new HashMap<>();
    /**
     * Item senders per group id, as subscribe started them; flush reads them and unsubscribe or
     * close stop them.
     */
    private final Map<Integer, List<ItemStats>> senders = new HashMap<>();

    ClientTable(ClientState client) {
        this.client = client;
    }

    @Override
    public synchronized void update(SubscriptionSetup setup) throws KeyNotFoundException {
        for (Iterator it = setup.groupIterator(); it.hasNext();) {
            ItemGroup group = (ItemGroup) it.next();
            ItemGroup held = groups.get(group.getId());
            // The same group object seen again is accepted, so a repeated update passes; only a
            // different group with the same id is refused, and groups earlier in the setup are
            // already in the map when this throws.
            if (held != null && held != group) {
                KeyNotFoundException refusal = new KeyNotFoundException("Group " + group.getId() + " is subscribed already",
                        ErrorCode.DUPLICATE);
                refusal.setGroup(group);
                throw refusal;
            }
            groups.put(group.getId(), group);
        }
    }

    @Override
    public synchronized void register(SubscriptionSetup setup) throws KeyNotFoundException {
        // update checks and stores every group first, so a refusal leaves all groups of the setup
        // inactive.
        update(setup);
        for (Iterator it = setup.groupIterator(); it.hasNext();) {
            ((ItemGroup) it.next()).setActive(true);
        }
    }

    @Override
    public void subscribe(SubscriptionSetup setup) throws KeyNotFoundException, SessionStateException, AdapterException {
        // Every sender started across all groups of this call, so a failure rolls back the items
        // of earlier groups too.
        List<ItemStats> started = new ArrayList<>();
        for (Iterator it = setup.groupIterator(); it.hasNext();) {
            ItemGroup group = (ItemGroup) it.next();
            synchronized (this) {
                // unsubscribe, fail or close on another thread can remove the group between
                // register and here; a missing or replaced group stops the whole call.
                if (groups.get(group.getId()) != group) {
                    throw new SessionStateException(null, "Group " + group.getId() + " was ended meanwhile");
                }
            }
            List<ItemStats> items = new ArrayList<>();
            for (Iterator subs = group.subscriptions(); subs.hasNext();) {
                for (ItemStats sender : ((Subscription) subs.next()).buildItemStats()) {
                    try {
                        // started grows only after a successful subscribe, so the rollback
                        // unsubscribes exactly the senders that were registered.
                        ItemRegistry.getInstance().subscribe(sender.getState().getKey(), sender);
                    } catch (Exception e) {
                        unsubscribe(started);
                        throw new AdapterException("Item " + sender.getState() + " not subscribed", e);
                    }
                    started.add(sender);
                    items.add(sender);
                }
            }
            synchronized (this) {
                // The group's list is stored only once all its items are started, so flush never
                // sees a half-filled list.
                senders.put(group.getId(), items);
            }
        }
    }

    @Override
    public void unsubscribe(ItemGroup group) throws SessionStateException {
        List<ItemStats> items;
        synchronized (this) {
            // Removing the group under the monitor first makes a second unsubscribe of the same id
            // throw instead of sending a second UNSUB.
            if (groups.remove(group.getId()) == null) {
                throw new SessionStateException(null, "No subscription of group " + group.getId());
            }
            items = senders.remove(group.getId());
        }
        // Null when the group was registered but subscribe never stored its senders.
        if (items != null) {
            unsubscribe(items);
        }
        // A closed session throws here after the items were already released.
        client.send(new Message("UNSUB," + group.getId()));
    }

    @Override
    public void fail(ItemGroup group, SubscriptionSetup setup, ErrorCode code) {
        List<ItemGroup> failed = new ArrayList<>();
        if (group != null) {
            failed.add(group);
        } else {
            setup.groupIterator().forEachRemaining(g -> failed.add((ItemGroup) g));
        }
        for (ItemGroup g : failed) {
            synchronized (this) {
                // The two-argument remove drops the entry only while it maps to this very group:
                // with A held under id 3, failing a refused duplicate B leaves A in place.
                groups.remove(g.getId(), g);
            }
            // tell swallows a closed session, so the remaining groups are still removed.
            tell("FAIL," + g.getId() + "," + code);
        }
    }

    @Override
    public void fail(ErrorCode code) {
        tell("FAIL,," + code);
    }

    @Override
    public void send(Message message) throws SessionStateException {
        client.send(message);
    }

    @Override
    public boolean canHandleItems() {
        // True only while a stream connection is bound; until then messages wait in the client
        // state.
        return client.isBound();
    }

    /** Takes the new limits of the items of a running subscription (an update request). */
    void change(SubscriptionSetup setup) throws KeyNotFoundException, ServingFailure {
        for (Iterator it = setup.groupIterator(); it.hasNext();) {
            ItemGroup group = (ItemGroup) it.next();
            ItemGroup held;
            synchronized (this) {
                held = groups.get(group.getId());
            }
            // Refused both when nothing is held and when the held group is this same object; only
            // a different group held under the id takes the new limits.
            if (held == null || held == group) {
                KeyNotFoundException refusal = new KeyNotFoundException("No subscription of group " + group.getId(),
                        ErrorCode.INVALID_SUBSCRIPTION);
                refusal.setGroup(group);
                throw refusal;
            }
            Iterator news = group.subscriptions();
            // Old and new subscriptions are paired by position; the loop stops at the shorter
            // side, leaving extra entries untouched.
            for (Iterator olds = held.subscriptions(); olds.hasNext() && news.hasNext();) {
                ((Subscription) olds.next()).updateFrom((Subscription) news.next());
            }
        }
    }

    /** Sends the updates the items have ready. */
    void flush() {
        List<Map.Entry<Integer, List<ItemStats>>> running;
        synchronized (this) {
            // The entries are copied under the monitor so sends, which take the client state's
            // lock, run without the table's.
            running = new ArrayList<>(senders.entrySet());
        }
        // One timestamp serves the pass: a sender goes out when dispatchable and due at or before
        // it, and is rescheduled from it.
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, List<ItemStats>> group : running) {
            for (ItemStats sender : group.getValue()) {
                if (sender.isDispatchable() && sender.getDueTime() <= now) {
                    OutgoingUpdate update = new OutgoingUpdate();
                    sender.prepare(update);
                    // For group 7, sender index 2 and values a, null, b, the text becomes
                    // U,7,2|a||b.
                    StringBuilder text = new StringBuilder("U,").append(group.getKey()).append(',')
                            .append(sender.getIndex());
                    for (ByteSequence value : update.values) {
                        text.append('|').append(value == null ? "" : value.toString());
                    }
                    // A closed session ends the pass at the first failed send; that sender is
                    // neither marked dispatched nor rescheduled.
                    if (!tell(text.toString())) {
                        return;
                    }
                    sender.onDispatched(true);
                    sender.reschedule(now);
                }
            }
        }
    }

    /** The session ended: its items are unsubscribed. */
    void close() {
        List<ItemStats> all = new ArrayList<>();
        synchronized (this) {
            // Both maps are emptied under the monitor, so a subscribe still running fails its next
            // group check; items are released outside it.
            senders.values().forEach(all::addAll);
            senders.clear();
            groups.clear();
        }
        unsubscribe(all);
    }

    private static void unsubscribe(List<ItemStats> items) {
        for (ItemStats sender : items) {
            try {
                // A failure is logged and the loop goes on to the other items.
                ItemRegistry.getInstance().unsubscribe(sender.getState().getKey(), sender);
            } catch (Exception e) {
                AbstractSessionHandler.logger.warn("Item " + sender.getState() + " not unsubscribed", e);
            }
        }
    }

    /** Sends a message to the client; false when the session is closed. */
    private boolean tell(String text) {
        try {
            client.send(new Message(text));
            return true;
        } catch (SessionStateException e) {
            return false;
        }
    }
}
