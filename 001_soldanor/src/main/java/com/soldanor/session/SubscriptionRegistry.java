/*
 * Keeps a concurrent map from generated request ids to per-request state wrapping a Subscription,
 * and moves each entry through registration, acquisition, release, expiry and close. add registers
 * a subscription under an id; acquire raises the entry's batch count, bumping its level on the
 * idle-to-busy step, and the unsubscribe paths lower it, scheduling a DelayedUnsubscribe at zero.
 * expire marks a still-matching entry as draining (batchCount -1), closes it through
 * subscribeEntry and removes it, while close removes and closes at once under an internal slot.
 * The map is a ConcurrentHashMap, and the mutable fields of each entry are guarded by
 * synchronizing on that RequestState. Log text comes from a lazily decoded string table.
 */
package com.soldanor.session;

import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.n.LicenseInfo;
import com.soldanor.registry.Singleton;
import com.soldanor.net.channel.ReferenceList;
import com.soldanor.table.internal.AbstractMetadataHandler;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.net.exceptions.SessionCloseException;
import com.soldanor.session2.IdGenerator;
import com.soldanor.session2.Scheduler;
import com.soldanor.session2.SessionException;
import com.soldanor.session2.buffer.SlotOwner;
import com.soldanor.buffer.SlotRegistry;
import com.soldanor.session2.buffer.Subscription;
import com.soldanor.session2.errors.ErrorCode;
import com.soldanor.util.SafeString;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// ===========================================================================
// Subscription Registry: add / remove items
// ===========================================================================
public class SubscriptionRegistry {

    /**
     * Packed table entries filled by the static block below, indexed by the slot that decode()
     * derives from its id argument.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache of decoded text, the same size as encodedStrings; a null slot means the entry
     * has not been decoded yet.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table used by decode()
    static {
        // Both tables have 49 slots, so every slot computed in decode() must fall below 49 or an
        // ArrayIndexOutOfBoundsException follows.
        String[] strings = new String[49];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 27;
        int pos = -1;
        outer:
        while (true) {
            if (data.length() == 0) break; // the string table was left empty
            int key = 116;
            pos++;
            // Each chunk after the first takes its length from the character just before it; the
            // first chunk is 27 characters long.
            String chunk = data.substring(pos, pos + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Every character is XORed with the current key combined with one of seven
                    // masks chosen by its position modulo 7.
                    switch (index % 7) {
                        case 0: mask = 42; break;
                        case 1: mask = 41; break;
                        case 2: mask = 51; break;
                        case 3: mask = 47; break;
                        case 4: mask = 1; break;
                        case 5: mask = 60; break;
                        default: mask = 34; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // After the first inner pass part is set to 0, and from then on the key is 91
                // instead of 116, so the two data segments are unpacked with different keys.
                if (part == 0) {
                    strings[count++] = value;
                    if ((pos += chunkLength) >= dataLength) {
                        break outer;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    strings[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = 17;
                    pos = -1;
                }
                key = 91;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                part = 0;
            }
        }
        // Slots that were never filled stay null, and decode() checks for that before reading
        // them.
        encodedStrings = strings;
        decodedStrings = new String[49];
    }

    /**
     * Static fields initialize in source order, so the static block has already filled
     * encodedStrings before these decode() calls run; moving these fields above it would make
     * decode() read a null array.
     */
    private static final Logger traceLog = Logger.getLogger(decode(19319, -21801));
    private static final Logger debugLog = Logger.getLogger(decode(19281, -14200));
    private static final Logger warnLog = Logger.getLogger(decode(19300, -8176));
    
    /**
     * traceLog must already be set when this line runs because it is passed to Singleton.get; the
     * fields of config read in this class are idSettings, closeTimeout, unsubscribeTimeout,
     * unsubscribeDelay and checkIdOrigin.
     */
    public static final RegistryConfig config = Singleton.get(RegistryConfig.class, traceLog);
    
    /**
     * Maps each request id to its state; map operations are thread-safe, but the fields inside a
     * RequestState are changed only while holding that entry's monitor.
     */
    private final ConcurrentHashMap<String,RequestState> entries;
    /**
     * Produces new ids in add() and answers isOwnId() when a lookup misses, which decides between
     * NOT_LOCAL and NOT_FOUND errors.
     */
    private final IdGenerator idGenerator;
    
    /**
     * Created lazily by getInstance(); the constructor is public, so further instances can still
     * be built directly.
     */
    private static SubscriptionRegistry instance = null;
    
    /**
     * Each constructed registry registers its own RegistryListener with LicenseInfo, after both
     * final fields are set.
     */
    public SubscriptionRegistry() {
        entries = new ConcurrentHashMap<String,RequestState>();
        idGenerator = new IdGenerator(config.idSettings);
        LicenseInfo.addListener(new RegistryListener(this));
    }
    
    /**
     * Synchronized so concurrent first calls create exactly one shared instance.
     */
    public static synchronized SubscriptionRegistry getInstance() {
        if (instance == null) {
            instance = new SubscriptionRegistry();
        }
        return instance;
    }
    
    private void addEntry(String id, RequestState entry) {
        // put() replaces any existing mapping, so the previous value is checked right away to
        // detect a duplicate id.
        RequestState oldEntry = entries.put(id, entry);
        if (oldEntry != null) {
            // Putting the old entry back means a rejected duplicate leaves the original mapping in
            // place before the IllegalArgumentException is thrown.
            entries.put(id, oldEntry); // Restore overwritten entry
            throw new IllegalArgumentException(decode(19292, 29447));
        }
        if (traceLog.isTraceEnabled())
            traceLog.trace(decode(19285, 26200) + id + decode(19296, -27907));
    }
    
    private RequestState find(String id) {
        return entries.get(id);
    }

    /**
     * Removes the mapping and returns the removed state; with assertions disabled an unknown id
     * yields null rather than an error.
     */
    private RequestState unregister(String id) {
        if (traceLog.isTraceEnabled())
            traceLog.trace(decode(19326, -27559) + id + decode(19283, 9633));
        RequestState entry = entries.remove(id);
        
        log(id, decode(19305, 10304));
        assert entry != null;
        return entry;
    }
    
    /**
     * Requires an idle entry (batchCount 0) and captures entry.level now, so the task can later be
     * compared against the level by expire(); a delay of 5000 at time 1,000,000 schedules it for
     * 1,005,000.
     */
    private void scheduleUnsubscribeTask(String id, long delay, RequestState entry, SlotRegistry slot) {
        assert entry.batchCount == 0;
        log(id, decode(19287, -554) + delay + decode(19289, 5640));
        DelayedUnsubscribe task = new DelayedUnsubscribe(this, id, entry.level, slot);
        long scheduledTime = System.currentTimeMillis() + delay;
        Scheduler.getInstance().schedule(task, 0, scheduledTime, false);
    }
    
    /**
     * A delay of zero or less disposes the subscription at once; if
     * ClientContext.shouldInitialize() is true, control also goes on to schedule a DelayedClose,
     * whose scheduled time then lies at or before the present.
     */
    private void scheduleDelayedClose(String id, Subscription subscription, long delay) {
        // Read before the branch, so the value that decides whether to return is taken before
        // dispose() runs.
        boolean initialized = ClientContext.shouldInitialize();
        if (delay <= 0) {
            subscription.dispose();
            log(id, decode(19291, 14070));
            if (!initialized)
                return;
        }
        
        log(id, decode(19309, -10288) + delay + decode(19293, 25833));
        DelayedClose task = new DelayedClose(this, subscription, id);
        long scheduledTime = System.currentTimeMillis() + delay;
        Scheduler.getInstance().schedule(task, 0, scheduledTime, false);
    }
    
    /**
     * Returns false without touching the source when the entry is draining and ifNotDraining is
     * false, or when the source is already closed; otherwise it closes the source with the given
     * slot, releases the id from the slot's request, marks the source removed and, unless the slot
     * is INTERNAL, schedules a DelayedClose.
     */
    private boolean subscribeEntry(String id, RequestState entry, long delay, SlotRegistry slot, boolean ifNotDraining, boolean isRetry) throws SessionCloseException {
        // batchCount is read under the entry lock because acquire() and expire() change it under
        // the same monitor.
        synchronized (entry) {
            if (!ifNotDraining && entry.batchCount == -1) {
                log(id, decode(19282, -8372));
                return false;
            }
        }

        if (entry.source.isClosed()) {
            log(id, decode(19315, 14956));
            return false;
        }

        log(id, decode(19298, -28072));
        assert id.equals(entry.source.getId());
        
        try {
            // the release steps run also when closing fails, as long as the close was not refused
            boolean closed = true;
            // closed starts as true so that, if close() throws, the catch below still treats the
            // source as closed and runs the release steps.
            try {
                closed = entry.source.close(slot, false, false, isRetry);
            } catch (Throwable e) {
                // Within this catch closed is still true, since the throwing call never assigned
                // it, so these release steps always run when close() throws.
                if (closed) {
                    synchronized (entry) {
                        assert entry.source.isClosed();
                    }
                    warnLog.warn(decode(19317, 20180) + id + decode(19318, 12699) + slot.request.getName() + decode(19312, -1857) + slot.request.details + decode(19307, 5488));
                    slot.request.release(id);
                    entry.source.setRemoved(true);
                }
                // Rethrowing a caught Throwable compiles here because Java's precise rethrow
                // limits it to the checked exceptions the try block can throw.
                throw e;
            }
            // close() returning false means the close was refused, and then neither the request
            // release nor setRemoved happens.
            if (closed) {
                synchronized (entry) {
                    assert entry.source.isClosed();
                }
                warnLog.warn(decode(19303, 605) + id + decode(19322, -1730) + slot.request.getName() + decode(19323, 4054) + slot.request.details + decode(19301, 15685));
                slot.request.release(id);
                entry.source.setRemoved(true);
            }
        } catch (Throwable e) {
            // On any failure, including one from the release steps, the delayed close is still
            // scheduled before the exception propagates.
            log(id, decode(19280, -11863));
            if (!slot.isOwnedBy(SlotOwner.INTERNAL)) {
                // The delay already spent is subtracted from closeTimeout; for closeTimeout 10000
                // and delay 4000 the close is scheduled 6000 ms ahead, and a result of zero or
                // less disposes immediately.
                scheduleDelayedClose(id, entry.source, config.closeTimeout - delay);
            }
            throw e;
        }
        log(id, decode(19310, 19918));
        // INTERNAL slots, as used by close(), get no DelayedClose, since that path unregisters and
        // closes directly.
        if (!slot.isOwnedBy(SlotOwner.INTERNAL)) {
            scheduleDelayedClose(id, entry.source, config.closeTimeout - delay);
        }
        return true;
    }
    
    /**
     * Decrements the batch count under the entry lock; when it reaches zero, an open source gets
     * an unsubscribe task with the given delay and slot, and a closed one gets a zero-delay task
     * with the source's own slot.
     */
    private void unsubscribeEntry(String id, RequestState entry, SlotRegistry slot, long delay) {
        // When ClientContext.isInitialized() is false, control continues past each schedule call,
        // so an open source also gets the zero-delay task and the count is logged.
        boolean initialized = ClientContext.isInitialized();
        synchronized (entry) {
            // Callers must pair each call with an earlier acquire(); with assertions off, a
            // surplus call drives the count below zero.
            assert entry.batchCount > 0;
            entry.batchCount--;
            if (entry.batchCount == 0) {
                if (!entry.source.isClosed()) {
                    scheduleUnsubscribeTask(id, delay, entry, slot);
                    if (initialized)
                        return;
                }
                scheduleUnsubscribeTask(id, 0, entry, entry.source.getSlot());
                if (initialized)
                    return;
            }
            log(id, decode(19314, -16400) + entry.batchCount + "");
        }
    }
    
    /**
     * Uses a fresh TIMEOUT slot and adds the configured unsubscribeTimeout to the caller's delay,
     * so 30000 plus 500 schedules the task 30500 ms ahead.
     */
    public void scheduleUnsubscribe(String id, long delay) {
        log(id, decode(19321, 21680));
        RequestState entry = find(id);
        assert entry != null;
        unsubscribeEntry(id, entry, SlotOwner.TIMEOUT.create(), config.unsubscribeTimeout + delay);
    }
    
    /**
     * Releases one acquisition with no delay, so an idle open entry gets its unsubscribe task
     * scheduled for the present moment.
     */
    public void unsubscribe(String id, SlotRegistry slot) {
        log(id, decode(19290, 8601));
        RequestState entry = find(id);
        assert entry != null;
        unsubscribeEntry(id, entry, slot, 0);
    }
    
    /**
     * With a positive unsubscribeDelay the release is delayed by that amount; with zero or a
     * negative value it falls through to the immediate unsubscribe().
     */
    public void unsubscribeWithDelay(String id, SlotRegistry slot) {
        boolean initialized = ClientContext.isInitialized();
        if (config.unsubscribeDelay > 0) {
            log(id, decode(19308, 18458));
            RequestState entry = find(id);
            assert entry != null;
            unsubscribeEntry(id, entry, slot, config.unsubscribeDelay);
            // When ClientContext.isInitialized() is false, control also reaches unsubscribe()
            // below, which decrements the count a second time.
            if (initialized)
                return;
        }
        unsubscribe(id, slot);
    }
    
    /**
     * Removes the entry first and then closes it with an INTERNAL slot, so no DelayedClose is
     * scheduled; because ifNotDraining is false, a draining entry makes subscribeEntry return
     * false and the assertion fails.
     */
    public void close(String id) throws SessionCloseException {
        log(id, decode(19299, 22992));
        RequestState entry = unregister(id);
        assert entry != null;
        boolean subscribed = subscribeEntry(id, entry, 0, SlotOwner.INTERNAL.create(), false, false);
        assert subscribed;
    }
    
    /**
     * An unknown id returns false after logging, without throwing; otherwise the result of
     * subscribeEntry is passed through.
     */
    public boolean subscribe(String id, SlotRegistry slot, boolean ifNotDraining, boolean isRetry) throws SessionCloseException {
        log(id, decode(19306, -13250));
        RequestState entry = find(id);
        if (entry == null) {
            log(id, decode(19313, -5671));
            return false;
        }
        return subscribeEntry(id, entry, 0, slot, ifNotDraining, isRetry);
    }
    
    /**
     * Passes ifNotDraining as true, so a draining entry is still closed, and the boolean result is
     * discarded.
     */
    public void subscribe(String id, SlotRegistry slot, boolean isRetry) throws SessionCloseException {
        subscribe(id, slot, true, isRetry);
    }
    
    /**
     * Runs only when the level still matches the one captured when the unsubscribe task was
     * scheduled; an acquire() in between raises the level, so a task captured at level 3 finds
     * level 4 and only logs.
     */
    private void expire(String id, int level, long delay, SlotRegistry slot) throws SessionCloseException {
        boolean initialized = ClientContext.isInitialized();
        log(id, decode(19327, 28702));
        RequestState entry = find(id);
        if (entry == null) {
            log(id, decode(19325, -7954));
            return;
        }
        synchronized (entry) {
            // An idle entry is marked draining with -1, which makes later acquire() calls fail
            // with EXPIRED.
            if (entry.level == level) {
                assert entry.batchCount == 0;
                entry.batchCount = -1;
            } else {
                log(id, decode(19286, -7523));
                return;
            }
            // When ClientContext.isInitialized() is false, the entry stays marked draining but is
            // neither closed nor removed.
            if (!initialized) {
                log(id, decode(19286, -7523));
                return;
            }
        }
        // Closing happens outside the entry lock, with ifNotDraining true so the -1 set above does
        // not stop it, and the entry is removed from the map afterwards.
        subscribeEntry(id, entry, delay, slot, true, false);
        unregister(id);
    }

    /**
     * An unknown id raises NOT_LOCAL when checkIdOrigin is on and the generator did not issue the
     * id, otherwise NOT_FOUND; a closed source raises an error carrying its slot, and a draining
     * entry raises EXPIRED.
     */
    public Subscription acquire(String id, ReferenceList refs) throws SessionException {
        boolean initialized = ClientContext.shouldInitialize();
        log(id, decode(19324, 18252));
        RequestState entry = find(id);
        if (entry == null) {
            if (config.checkIdOrigin && !idGenerator.isOwnId(id))
                throw new SessionException(ErrorCode.NOT_LOCAL.create(), decode(19320, 22719));
            throw new SessionException(ErrorCode.NOT_FOUND.create(), decode(19297, -16473));
        }

        synchronized (entry) {
            if (entry.source.isClosed())
                throw new SessionException(entry.source.getSlot(), decode(19294, -26320), entry.source.getDetails());

            if (entry.batchCount == -1)
                throw new SessionException(ErrorCode.EXPIRED.create(), decode(19302, 5176), entry.source.getDetails());
            
            // Only the step from idle (0) to busy bumps level, which invalidates any unsubscribe
            // task scheduled while the entry was idle.
            if (entry.batchCount == 0) {
                log(id, decode(19288, -3868));
                entry.level++;
                if (initialized)
                    log(id, decode(19316, 3123));
            } else {
                log(id, decode(19316, 3123));
            }
            
            // The count and the buffer reference are updated under the same lock, so each
            // successful acquire() must be matched by one unsubscribe call.
            entry.batchCount++;
            refs.add(entry.buffer);
        }

        return entry.source;
    }

    /**
     * Same lookup and closed check as acquire(), but it leaves batchCount and level unchanged,
     * returns draining entries normally, and accepts a null refs to skip adding the buffer.
     */
    public Subscription peek(String id, ReferenceList refs) throws SessionException {
        RequestState entry = find(id);
        if (entry == null) {
            if (config.checkIdOrigin && !idGenerator.isOwnId(id))
                throw new SessionException(ErrorCode.NOT_LOCAL.create(), decode(19274, -26761));
            throw new SessionException(ErrorCode.NOT_FOUND.create(), decode(19311, -5931));
        }

        synchronized (entry) {
            if (entry.source.isClosed())
                throw new SessionException(entry.source.getSlot(), decode(19304, -15388), entry.source.getDetails());

            if (entry.batchCount == -1) {
            }
            
            if (refs != null)
                refs.add(entry.buffer);
        }

        return entry.source;
    }
    
    public String add(Subscription subscription, ReferenceList refs, Map values) throws CreditsException, NotificationException, ItemFilter, AbstractMetadataHandler {
        // When this flag is true and the subscription already carries an id, that id is reused; in
        // every other case the generator supplies a new one.
        boolean offline = ClientContext.isInitialized();
        
        String requestId = (subscription.getId() != null)
                         ? (offline ? subscription.getId() : idGenerator.next())
                         : idGenerator.next();
        log(requestId, decode(19284, 17000));
        // The metadata adapter is notified before the entry is stored, so an exception from it
        // leaves nothing registered and refs untouched.
        subscription.getMetadataAdapter().notifyNewSession(SafeString.of(subscription.getOwner().getName()), requestId, values);
        RequestState entry = new RequestState(subscription);
        
        // The buffer reference is added before addEntry(), so a duplicate-id
        // IllegalArgumentException leaves refs already holding it.
        refs.add(entry.buffer);
        
        addEntry(requestId, entry);
        log(requestId, decode(19295, -18138));
        // The id is written back to the subscription only after the entry is in the map.
        subscription.setId(requestId);

        // With DebugSwitch enabled the ClientContext flag is left unchanged.
        if (DebugSwitch.isEnabled())
            return requestId;
        ClientContext.setInitialized(offline);
        return requestId;
    }
    
    // ===========================================================================
    // Utility Methods
    // ===========================================================================

    public ArrayList<Subscription> getSubscriptions() {
        // Works on a snapshot array so concurrent adds and removals cannot disturb the loop.
        RequestState[] copy = entries.values().toArray(new RequestState[0]);
        boolean offline = ClientContext.shouldInitialize();
        ArrayList<Subscription> subscriptions = new ArrayList<Subscription>(copy.length);

        for (RequestState entry : copy) {
            if (!entry.source.isClosed()) {
                subscriptions.add(entry.source);
            }
            // When ClientContext.shouldInitialize() is true, the loop stops after the first entry,
            // so at most one subscription is returned.
            if (offline) break;
        }

        return subscriptions;
    }

    /**
     * Counts every call in flushedAt; once elapsedTime has passed since createdAt it resets
     * createdAt and returns the running count, otherwise 0. With createdAt 1000 and elapsedTime
     * 500, a call at 1400 makes flushedAt 1 and returns 0, and a call at 1600 makes it 2, sets
     * createdAt to 1600 and returns 2.
     */
    public long countIfElapsed(String id, long elapsedTime) {
        RequestState entry = find(id);
        // An unknown id returns 0, the same value as "not yet elapsed".
        if (entry == null)
            return 0;
        
        long currentTime = System.currentTimeMillis();
        
        synchronized (entry) {
            // flushedAt is never reset here, so later returned values keep growing from the total.
            entry.flushedAt++;
            if (currentTime >= entry.createdAt + elapsedTime) {
                entry.createdAt = currentTime;
                return entry.flushedAt;
            }
            return 0;
        }
    }    

    static Logger getTraceLog() {
        return traceLog;
    }

    /**
     * Static bridge that lets same-package callers reach the private expire() on a given registry.
     */
    static void expireFor(SubscriptionRegistry reg, String id, int level, long delay, SlotRegistry slot) throws SessionCloseException {
        reg.expire(id, level, delay, slot);
    }

    /**
     * Builds the message only when debug logging is on, so callers may pass concatenated text
     * without checking the level first.
     */
    static void log(String id, String action) {
        if (debugLog.isDebugEnabled())
            debugLog.debug(decode(19285, 26200) + id + " " + action);
    }

    // Returns the entry of the string table selected by id, decoding it on first use
    private static String decode(int id, int seed) {
        // The id is XORed with a fixed mask and cut to 16 bits to give the table slot, which must
        // be below 49.
        int slot = (id ^ 0x4b7a) & 0xffff;
        // Without synchronization, two threads may both decode the same slot; each stores an equal
        // interned string, so the result is the same.
        if (decodedStrings[slot] == null) {
            if (encodedStrings[slot] == null) return ""; // empty table
            char[] chars = encodedStrings[slot].toCharArray();
            int shift;
            // The low 8 bits of the first character pick a shift from a fixed 256-entry lookup;
            // values 255 and above land in the default case.
            switch (chars[0] & 0xff) {
                case 0: shift = 196; break;
                case 1: shift = 106; break;
                case 2: shift = 125; break;
                case 3: shift = 253; break;
                case 4: shift = 143; break;
                case 5: shift = 8; break;
                case 6: shift = 36; break;
                case 7: shift = 97; break;
                case 8: shift = 145; break;
                case 9: shift = 87; break;
                case 10: shift = 48; break;
                case 11: shift = 7; break;
                case 12: shift = 166; break;
                case 13: shift = 50; break;
                case 14: shift = 159; break;
                case 15: shift = 242; break;
                case 16: shift = 30; break;
                case 17: shift = 23; break;
                case 18: shift = 164; break;
                case 19: shift = 20; break;
                case 20: shift = 232; break;
                case 21: shift = 3; break;
                case 22: shift = 205; break;
                case 23: shift = 138; break;
                case 24: shift = 120; break;
                case 25: shift = 44; break;
                case 26: shift = 163; break;
                case 27: shift = 172; break;
                case 28: shift = 182; break;
                case 29: shift = 107; break;
                case 30: shift = 26; break;
                case 31: shift = 66; break;
                case 32: shift = 173; break;
                case 33: shift = 89; break;
                case 34: shift = 42; break;
                case 35: shift = 227; break;
                case 36: shift = 207; break;
                case 37: shift = 35; break;
                case 38: shift = 76; break;
                case 39: shift = 246; break;
                case 40: shift = 37; break;
                case 41: shift = 51; break;
                case 42: shift = 231; break;
                case 43: shift = 110; break;
                case 44: shift = 2; break;
                case 45: shift = 72; break;
                case 46: shift = 52; break;
                case 47: shift = 104; break;
                case 48: shift = 180; break;
                case 49: shift = 81; break;
                case 50: shift = 177; break;
                case 51: shift = 124; break;
                case 52: shift = 69; break;
                case 53: shift = 4; break;
                case 54: shift = 192; break;
                case 55: shift = 105; break;
                case 56: shift = 225; break;
                case 57: shift = 63; break;
                case 58: shift = 152; break;
                case 59: shift = 230; break;
                case 60: shift = 99; break;
                case 61: shift = 29; break;
                case 62: shift = 41; break;
                case 63: shift = 251; break;
                case 64: shift = 171; break;
                case 65: shift = 202; break;
                case 66: shift = 131; break;
                case 67: shift = 56; break;
                case 68: shift = 113; break;
                case 69: shift = 151; break;
                case 70: shift = 199; break;
                case 71: shift = 59; break;
                case 72: shift = 126; break;
                case 73: shift = 112; break;
                case 74: shift = 17; break;
                case 75: shift = 24; break;
                case 76: shift = 132; break;
                case 77: shift = 141; break;
                case 78: shift = 214; break;
                case 79: shift = 239; break;
                case 80: shift = 208; break;
                case 81: shift = 0; break;
                case 82: shift = 103; break;
                case 83: shift = 181; break;
                case 84: shift = 32; break;
                case 85: shift = 84; break;
                case 86: shift = 229; break;
                case 87: shift = 240; break;
                case 88: shift = 40; break;
                case 89: shift = 6; break;
                case 90: shift = 71; break;
                case 91: shift = 16; break;
                case 92: shift = 5; break;
                case 93: shift = 70; break;
                case 94: shift = 139; break;
                case 95: shift = 111; break;
                case 96: shift = 15; break;
                case 97: shift = 249; break;
                case 98: shift = 233; break;
                case 99: shift = 243; break;
                case 100: shift = 198; break;
                case 101: shift = 228; break;
                case 102: shift = 142; break;
                case 103: shift = 234; break;
                case 104: shift = 161; break;
                case 105: shift = 65; break;
                case 106: shift = 91; break;
                case 107: shift = 191; break;
                case 108: shift = 45; break;
                case 109: shift = 154; break;
                case 110: shift = 129; break;
                case 111: shift = 127; break;
                case 112: shift = 224; break;
                case 113: shift = 254; break;
                case 114: shift = 117; break;
                case 115: shift = 150; break;
                case 116: shift = 149; break;
                case 117: shift = 49; break;
                case 118: shift = 178; break;
                case 119: shift = 90; break;
                case 120: shift = 108; break;
                case 121: shift = 100; break;
                case 122: shift = 67; break;
                case 123: shift = 135; break;
                case 124: shift = 200; break;
                case 125: shift = 53; break;
                case 126: shift = 193; break;
                case 127: shift = 221; break;
                case 128: shift = 195; break;
                case 129: shift = 188; break;
                case 130: shift = 18; break;
                case 131: shift = 169; break;
                case 132: shift = 79; break;
                case 133: shift = 213; break;
                case 134: shift = 190; break;
                case 135: shift = 148; break;
                case 136: shift = 88; break;
                case 137: shift = 144; break;
                case 138: shift = 236; break;
                case 139: shift = 62; break;
                case 140: shift = 34; break;
                case 141: shift = 244; break;
                case 142: shift = 93; break;
                case 143: shift = 248; break;
                case 144: shift = 109; break;
                case 145: shift = 241; break;
                case 146: shift = 162; break;
                case 147: shift = 216; break;
                case 148: shift = 10; break;
                case 149: shift = 137; break;
                case 150: shift = 43; break;
                case 151: shift = 146; break;
                case 152: shift = 54; break;
                case 153: shift = 47; break;
                case 154: shift = 58; break;
                case 155: shift = 75; break;
                case 156: shift = 222; break;
                case 157: shift = 183; break;
                case 158: shift = 98; break;
                case 159: shift = 215; break;
                case 160: shift = 39; break;
                case 161: shift = 12; break;
                case 162: shift = 123; break;
                case 163: shift = 211; break;
                case 164: shift = 238; break;
                case 165: shift = 61; break;
                case 166: shift = 57; break;
                case 167: shift = 25; break;
                case 168: shift = 165; break;
                case 169: shift = 21; break;
                case 170: shift = 160; break;
                case 171: shift = 122; break;
                case 172: shift = 78; break;
                case 173: shift = 77; break;
                case 174: shift = 245; break;
                case 175: shift = 85; break;
                case 176: shift = 136; break;
                case 177: shift = 94; break;
                case 178: shift = 147; break;
                case 179: shift = 255; break;
                case 180: shift = 176; break;
                case 181: shift = 114; break;
                case 182: shift = 204; break;
                case 183: shift = 209; break;
                case 184: shift = 102; break;
                case 185: shift = 218; break;
                case 186: shift = 115; break;
                case 187: shift = 212; break;
                case 188: shift = 130; break;
                case 189: shift = 119; break;
                case 190: shift = 197; break;
                case 191: shift = 235; break;
                case 192: shift = 9; break;
                case 193: shift = 86; break;
                case 194: shift = 153; break;
                case 195: shift = 237; break;
                case 196: shift = 187; break;
                case 197: shift = 55; break;
                case 198: shift = 203; break;
                case 199: shift = 170; break;
                case 200: shift = 140; break;
                case 201: shift = 219; break;
                case 202: shift = 156; break;
                case 203: shift = 158; break;
                case 204: shift = 206; break;
                case 205: shift = 210; break;
                case 206: shift = 22; break;
                case 207: shift = 60; break;
                case 208: shift = 167; break;
                case 209: shift = 252; break;
                case 210: shift = 134; break;
                case 211: shift = 80; break;
                case 212: shift = 68; break;
                case 213: shift = 38; break;
                case 214: shift = 1; break;
                case 215: shift = 155; break;
                case 216: shift = 217; break;
                case 217: shift = 14; break;
                case 218: shift = 13; break;
                case 219: shift = 31; break;
                case 220: shift = 82; break;
                case 221: shift = 189; break;
                case 222: shift = 27; break;
                case 223: shift = 118; break;
                case 224: shift = 175; break;
                case 225: shift = 194; break;
                case 226: shift = 83; break;
                case 227: shift = 11; break;
                case 228: shift = 96; break;
                case 229: shift = 201; break;
                case 230: shift = 116; break;
                case 231: shift = 185; break;
                case 232: shift = 174; break;
                case 233: shift = 101; break;
                case 234: shift = 33; break;
                case 235: shift = 19; break;
                case 236: shift = 128; break;
                case 237: shift = 92; break;
                case 238: shift = 95; break;
                case 239: shift = 133; break;
                case 240: shift = 179; break;
                case 241: shift = 223; break;
                case 242: shift = 247; break;
                case 243: shift = 73; break;
                case 244: shift = 121; break;
                case 245: shift = 186; break;
                case 246: shift = 46; break;
                case 247: shift = 28; break;
                case 248: shift = 168; break;
                case 249: shift = 184; break;
                case 250: shift = 220; break;
                case 251: shift = 64; break;
                case 252: shift = 226; break;
                case 253: shift = 250; break;
                case 254: shift = 157; break;
                default: shift = 74; break;
            }
            // The seed's low byte and second byte each have the shift subtracted and wrap into
            // 0..255; for a low byte of 52 and a shift of 60 the result is -8, which becomes 248.
            int evenMask = (seed & 0xff) - shift;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((seed & 0xffff) >>> 8) - shift;
            if (oddMask < 0) {
                oddMask += 256;
            }
            // Even and odd positions use separate masks, and after each character its mask is
            // rotated right by 3 within 8 bits and mixed with the character just produced, so
            // characters must be processed in order.
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[index]) & 0xff;
                }
            }
            // Interning means repeated calls for the same slot return the identical String object.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
