/*
 * Routes item events from a data source to per-item handlers, either on a private single-thread
 * executor or on the caller's thread. Plain-name calls (update, endOfSnapshot, clearSnapshot)
 * resolve the handler through the subclass's lookupItem, then queue a task object on the executor.
 * Smart calls take an opaque ItemReference, resolve it through ItemHandler.fromReference, and call
 * the handler directly while the dispatcher's captured class loader is the thread's context
 * loader. No failure in any of these reaches the caller; each is logged. Every log text comes from
 * a static string table that the class initializer unpacks and decodeString decodes lazily, which
 * is why the loggers are created last in that initializer.
 */
package com.soldanor.dispatch;

import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.registry.FailureNotifier;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AbstractItemDispatcher implements ItemEventListener {


    /**
     * Resolves a plain item name for the queued update paths. A null name throws
     * IllegalArgumentException, which every caller catches and logs. A handler that lookupItem
     * cannot find, or one that reports isClosed, gives a warning and null, so the caller quietly
     * drops the event.
     */
    private ItemHandler findItem(String itemName) {
        if (itemName == null) {
            throw new IllegalArgumentException(decodeString(608, -29968) + this.sourceName);
        } else {
            ItemHandler handler = this.lookupItem(itemName);
            // A closed handler counts as missing, so no task is queued for an item that has
            // already been shut down.
            if (handler != null && !handler.isClosed()) {
                return handler;
            } else {
                debugLog.warn(decodeString(618, 9935) +
                           itemName + decodeString(621, -20719) +
                           this.sourceName);
                debugLog.trace(decodeString(611, -32644) + handler);
                return null;
            }
        }
    }

    /**
     * Resolves the opaque handle passed to the smart calls. A null handle, or any object that is
     * not an ItemReference, throws IllegalArgumentException, which the caller catches. If the
     * reference no longer maps to a handler, fromReference gives null; that case is logged only at
     * debug level and returns null, so the event is skipped.
     */
    private ItemHandler findSmartItem(Object itemHandle) {
        if (itemHandle == null) {
            throw new IllegalArgumentException(decodeString(620, 3167) +
                                               this.sourceName);
        } else if (!(itemHandle instanceof ItemReference)) {
            throw new IllegalArgumentException(decodeString(612, 10754) +
                                               this.sourceName +
                                               decodeString(625, 22173) +
                                               itemHandle);
        } else {
            ItemReference reference = (ItemReference) itemHandle;
            // Goes straight from the reference to the handler, with no call to lookupItem, so
            // subclasses take no part in the smart paths.
            ItemHandler handler = ItemHandler.fromReference(reference);
            if (handler == null) {
                debugLog.debug(decodeString(635, -7240) +
                           reference.name + decodeString(621, -20719) +
                           this.sourceName);
                debugLog.trace(decodeString(611, -32644) + reference);
                return null;
            } else {
                return handler;
            }
        }
    }

    /**
     * The handler lookup runs on the calling thread, but the handler does its work later on the
     * executor thread. Because the executor has a single thread, tasks from all four update
     * overloads and from endOfSnapshot and clearSnapshot run one at a time, in the order they were
     * submitted.
     */
    public void update(String itemName, ItemEvent event, boolean isSnapshot) {
        try {
            ItemHandler handler = this.findItem(itemName);
            if (handler != null) {
                // The task gets the dispatcher, the snapshot flag, the name, the event and the
                // already-resolved handler. If the handler closes between lookup and execution,
                // the task still holds it.
                this.executor.execute(new ItemEventTask(this, isSnapshot, itemName, event, handler));
            }
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        }
    }

    /**
     * Same queued path as the ItemEvent overload, but the event type is the Enumeration-based
     * OldItemEvent and the task is an OldItemEventTask.
     */
    public void update(String itemName, OldItemEvent event, boolean isSnapshot) {
        try {
            ItemHandler handler = this.findItem(itemName);
            if (handler != null) {
                this.executor.execute(new OldItemEventTask(this, isSnapshot, itemName, event, handler));
            }
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        }
    }

    /**
     * Queued path for a raw Map of field values. The Map is handed to the task as is, so changes
     * the caller makes before the task runs can be seen by the handler.
     */
    public void update(String itemName, Map event, boolean isSnapshot) {
        try {
            ItemHandler handler = this.findItem(itemName);
            if (handler != null) {
                this.executor.execute(new MapUpdateTask(this, isSnapshot, itemName, event, handler));
            }
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        }
    }

    /**
     * Queued path for index-addressed events. Lookup, error handling and ordering are the same as
     * in the other update overloads.
     */
    public void update(String itemName, IndexedItemEvent event, boolean isSnapshot) {
        try {
            ItemHandler handler = this.findItem(itemName);
            if (handler != null) {
                this.executor.execute(new IndexedItemEventTask(this, isSnapshot, itemName, event, handler));
            }
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike update. The dispatcher's class loader
     * becomes the context loader for the whole call, so code loaded by the handler resolves
     * classes the same way it would on the executor thread.
     */
    public void smartUpdate(Object itemHandle, ItemEvent event, boolean isSnapshot) {
        // The caller's loader is saved before the swap so that the finally block can put it back
        // on every exit path, including the early return and thrown errors.
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(this.classLoader);
            ItemHandler handler = this.findSmartItem(itemHandle);
            if (handler == null) {
                return;
            }

            // The guard keeps formatEvent's per-field string building off the hot path when debug
            // logging is off.
            if (debugLog.isDebugEnabled()) {
                debugLog.debug((isSnapshot ?
                               decodeString(613, -15888) :
                               decodeString(624, 21099)) +
                           decodeString(617, 1402) +
                           handler.getName() +
                           decodeString(621, -20719) +
                           this.sourceName +
                           decodeString(614, -17767) +
                           formatEvent(event));
                debugLog.trace(decodeString(611, -32644) + handler);
            }

            // The handler runs inside the try, so an exception it throws is logged with the source
            // name rather than passed back to the caller.
            handler.smartUpdate(event, isSnapshot);
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        } finally {
            // Restores the caller's context loader. Without this, the calling thread would keep
            // the dispatcher's loader after the call returns.
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

    }

    /**
     * Smart variant for OldItemEvent. The loader swap, lookup, debug logging and error handling
     * are the same as in the ItemEvent version; only formatOldEvent differs.
     */
    public void smartUpdate(Object itemHandle, OldItemEvent event, boolean isSnapshot) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(this.classLoader);
            ItemHandler handler = this.findSmartItem(itemHandle);
            if (handler == null) {
                return;
            }

            if (debugLog.isDebugEnabled()) {
                debugLog.debug((isSnapshot ?
                               decodeString(613, -15888) :
                               decodeString(624, 21099)) +
                           decodeString(617, 1402) +
                           handler.getName() +
                           decodeString(621, -20719) +
                           this.sourceName +
                           decodeString(614, -17767) +
                           formatOldEvent(event));
                debugLog.trace(decodeString(611, -32644) + handler);
            }

            handler.smartUpdate(event, isSnapshot);
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

    }

    /**
     * Smart variant for a Map of fields. The debug text comes from formatMap, which goes through
     * every entry of the map.
     */
    @Override
    public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(this.classLoader);
            ItemHandler handler = this.findSmartItem(itemHandle);
            if (handler == null) {
                return;
            }

            if (debugLog.isDebugEnabled()) {
                debugLog.debug((isSnapshot ?
                               decodeString(613, -15888) :
                               decodeString(624, 21099)) +
                           decodeString(617, 1402) +
                           handler.getName() +
                           decodeString(621, -20719) +
                           this.sourceName +
                           decodeString(614, -17767) +
                           formatMap(event));
                debugLog.trace(decodeString(611, -32644) + handler);
            }

            handler.smartUpdate(event, isSnapshot);
        } catch (Throwable e) {
            debugLog.error(decodeString(627, 16033) +
                       this.sourceName +
                       "", e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

    }

    /**
     * Smart variant for IndexedItemEvent. The flow is the same as the other smart calls, but its
     * log messages use a separate set of table entries.
     */
    public void smartUpdate(Object itemHandle, IndexedItemEvent event, boolean isSnapshot) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(this.classLoader);
            ItemHandler handler = this.findSmartItem(itemHandle);
            if (handler == null) {
                return;
            }

            if (debugLog.isDebugEnabled()) {
                debugLog.debug((isSnapshot ?
                               decodeString(628, 4304) :
                               decodeString(616, -2938)) +
                           decodeString(634, -13562) +
                           handler.getName() +
                           decodeString(632, -26817) +
                           this.sourceName +
                           decodeString(604, 13948) +
                           formatIndexedEvent(event));
                debugLog.trace(decodeString(636, -17544) + handler);
            }

            handler.smartUpdate(event, isSnapshot);
        } catch (Throwable e) {
            debugLog.error(decodeString(633, -8629) +
                       this.sourceName +
                       "", e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

    }

    /**
     * Queues an end-of-snapshot marker behind any updates already queued for the item, so the
     * handler sees it only after those updates.
     */
    @Override
    public void endOfSnapshot(String itemName) {
        try {
            ItemHandler handler = this.findItem(itemName);
            if (handler != null) {
                // EndOfSnapshotTask carries no item name, only the handler resolved at this
                // moment.
                this.executor.execute(new EndOfSnapshotTask(this, handler));
            }
        } catch (Throwable e) {
            debugLog.error(decodeString(637, 3099) +
                       this.sourceName +
                       "", e);
        }

    }

    /**
     * Synchronous counterpart of endOfSnapshot. It calls handler.endOfSnapshot on the caller's
     * thread with the dispatcher's class loader installed. Nothing orders it against tasks still
     * waiting in the executor.
     */
    public void smartEndOfSnapshot(Object itemHandle) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(this.classLoader);
            ItemHandler handler = this.findSmartItem(itemHandle);
            if (handler == null) {
                return;
            }

            if (debugLog.isDebugEnabled()) {
                debugLog.debug(decodeString(619, -12454) +
                           handler.getName() +
                           decodeString(621, -20719) +
                           this.sourceName);
                debugLog.trace(decodeString(611, -32644) + handler);
            }

            // A handler that throws here is logged under its own message entry, separate from the
            // update failures.
            handler.endOfSnapshot();
        } catch (Throwable e) {
            debugLog.error(decodeString(615, 28465) +
                       this.sourceName +
                       "", e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

    }

    /**
     * Queues a snapshot clear. Since it shares the single-thread executor, it runs after any
     * earlier update for any item and before any later one.
     */
    public void clearSnapshot(String itemName) {
        try {
            ItemHandler handler = this.findItem(itemName);
            if (handler != null) {
                this.executor.execute(new ClearSnapshotTask(this, handler));
            }
        } catch (Throwable e) {
            debugLog.error(decodeString(626, -32308) +
                       this.sourceName +
                       "", e);
        }

    }

    /**
     * Synchronous snapshot clear through an ItemReference. The handler's clearSnapshot runs on the
     * caller's thread, with the same loader save and restore as the other smart calls.
     */
    public void smartClearSnapshot(Object itemHandle) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(this.classLoader);
            ItemHandler handler = this.findSmartItem(itemHandle);
            if (handler == null) {
                return;
            }

            if (debugLog.isDebugEnabled()) {
                debugLog.debug(decodeString(639, -4782) +
                           handler.getName() +
                           decodeString(621, -20719) +
                           this.sourceName);
                debugLog.trace(decodeString(611, -32644) + handler);
            }

            handler.clearSnapshot();
        } catch (Throwable e) {
            debugLog.error(decodeString(630, -17837) +
                       this.sourceName +
                       "", e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }

    }

    /**
     * Reports a failure of the whole source. It logs the cause to the error logger together with
     * the source name, then passes a fixed table message to FailureNotifier. No handler is looked
     * up.
     */
    @Override
    public void failure(Throwable cause) {
        // Installs the dispatcher's class loader before logging and notifying, as the smart calls
        // do; nothing here restores the previous one.
        Thread.currentThread().setContextClassLoader(this.classLoader);
        errorLog.error(decodeString(623, 8990) + this.sourceName + "",
                      cause);
        FailureNotifier.notifyFailure(decodeString(631, 24081));
    }

    /**
     * Writes one field value into a debug string. Null becomes a fixed table text and Strings are
     * added as they are. Values of every other type, ByteBuffers included, go through
     * StringBuilder.append(Object), meaning their toString.
     */
    private static void appendValue(StringBuilder builder, Object value) {
        if (value == null) {
            builder.append(decodeString(610, 1070));
        } else if (value instanceof String) {
            builder.append((String) value);
        } else if (value instanceof byte[]) {
            builder.append('[');
            // ISO-8859-1 maps each byte to exactly one char, so an array of n bytes always becomes
            // n characters between the brackets and decoding never fails.
            builder.append(new String((byte[]) value, StandardCharsets.ISO_8859_1));
            builder.append(']');
        } else if (value instanceof ByteBuffer) {
            builder.append(value);
        } else {
            builder.append(value);
        }

    }

    /**
     * Builds a debug string of key/value pairs from a Map by walking its entry set in the map's
     * own iteration order. An empty map gives an empty string. A null map throws
     * NullPointerException, which the calling smartUpdate catches.
     */
    public static String formatMap(Map newMap) {
        Iterator entries = newMap.entrySet().iterator();
        StringBuilder builder = new StringBuilder();

        builder.append("");

        while (entries.hasNext()) {
            // A separator is added before an entry only once the builder holds more than one
            // character, so none comes before the first pair.
            if (builder.length() > 1) {
                builder.append(decodeString(629, -18804));
            }

            Map.Entry entry = (Map.Entry) entries.next();
            builder.append(entry.getKey());
            builder.append("");
            // appendValue decides how the value is shown, so null values and byte arrays do not
            // throw here.
            appendValue(builder, entry.getValue());
        }

        builder.append("");
        return builder.toString();
    }

    /**
     * Formats an ItemEvent by asking it for its field names and looking up each value by name. If
     * the event has no name iterator, its own toString is used.
     */
    public static String formatEvent(ItemEvent event) {
        Iterator names = event.getNames();
        // A null iterator means the event cannot list its fields, so the whole event's string is
        // returned rather than throwing an exception.
        if (names == null) {
            return event.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("");

            while (names.hasNext()) {
                if (builder.length() > 1) {
                    builder.append(decodeString(629, -18804));
                }

                // The cast assumes every name is a String. Any other element type would throw
                // ClassCastException, which the calling smartUpdate catches and logs.
                String name = (String) names.next();
                builder.append(name);
                builder.append("");
                appendValue(builder, event.getValue(name));
            }

            builder.append("");
            return builder.toString();
        }
    }

    /**
     * Same formatting as formatEvent, for the older event type that lists field names through an
     * Enumeration rather than an Iterator.
     */
    public static String formatOldEvent(OldItemEvent event) {
        Enumeration names = event.getNames();
        if (names == null) {
            return event.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("");

            while (names.hasMoreElements()) {
                if (builder.length() > 1) {
                    builder.append(decodeString(629, -18804));
                }

                String name = (String) names.nextElement();
                builder.append(name);
                builder.append("");
                appendValue(builder, event.getValue(name));
            }

            builder.append("");
            return builder.toString();
        }
    }

    /**
     * Formats an indexed event by visiting every index from 0 to getMaximumIndex inclusive.
     * Indexes with no name are skipped. For example, with a maximum index of 3 and names only at 0
     * and 2, two pairs are written. It uses its own separator entry from the table.
     */
    public static String formatIndexedEvent(IndexedItemEvent event) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int maximumIndex = event.getMaximumIndex();

        // The bound is inclusive, so a maximum index of 0 still visits index 0. A negative maximum
        // visits nothing.
        for (int index = 0; index <= maximumIndex; ++index) {
            String name = event.getName(index);
            if (name != null) {
                if (builder.length() > 1) {
                    builder.append(decodeString(609, -29717));
                }

                builder.append(name);
                builder.append("");
                appendValue(builder, event.getValue(index));
            }
        }

        builder.append("");
        // Falls back to the event's toString when the builder holds two characters or fewer, which
        // is the case when no named field contributed any output.
        return builder.length() > 2 ? builder.toString() : event.toString();
    }

    // Unpacks the encoded string table, then creates the loggers
    static {
        // The table has 33 slots, exactly one for each distinct id passed to decodeString. The
        // loop below fills them from up to two packed blocks, each with its own XOR key.
        String[] strings = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each segment in a packed block starts with one char that gives the segment's length. The
        // first segment's length is set here instead.
        char segmentLength = '\t';
        int position = -1;
        int key = 23;
        boolean secondBlock = false;
        while (true) {
            if (packedLength == 0) break; // the string table was left empty
            position++;
            // Takes the next segment's chars. position was first moved past the length char (or
            // past -1 for the first segment), so the length char itself is never decoded.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every 7 chars and is XORed with the block key. For example,
                // char 8 of a segment uses the case-1 mask, because 8 % 7 is 1.
                switch (i % 7) {
                    case 0: mask = 81; break;
                    case 1: mask = 113; break;
                    case 2: mask = 82; break;
                    case 3: mask = 65; break;
                    case 4: mask = 88; break;
                    case 5: mask = 3; break;
                    default: mask = 46; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning stores one shared instance of each unpacked entry.
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            // If chars remain in the current block, the char at position gives the next segment's
            // length and the loop goes on. Otherwise control moves to the second block, or stops
            // if that block is done.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Starts the second block. The position and length are reset, the key changes, and
            // secondBlock is set so that finishing this block ends the loop.
            packed = "";
            packedLength = "".length();
            segmentLength = '\t';
            position = -1;
            key = 42;
            secondBlock = true;
        }
        // Both arrays must be assigned before the logger lines below, because decodeString reads
        // them and would throw NullPointerException if they were still unset.
        encodedStrings = strings;
        decodedStrings = new String[33];
        // The logger names themselves are table entries, so they can be decoded only after both
        // arrays are ready.
        errorLog = Logger.getLogger(decodeString(622, 751));
        debugLog = Logger.getLogger(decodeString(638, -15088));
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decodeString(int id, int seed) {
        // Maps each call-site id to a slot by XORing it with 0x27c. For example, 608 ^ 636 = 28
        // and 639 ^ 636 = 3. Every id used in this class lands in 0..32; any other id could index
        // outside the 33-slot arrays.
        int index = (id ^ 0x27c) & 0xffff;
        if (decodedStrings[index] == null) {
            if (encodedStrings[index] == null) return ""; // empty table
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            // The low byte of the first still-encoded char picks a per-entry key from the table
            // below, so entries that share a seed still use different keys.
            switch (chars[0] & 0xff) {
            case 0: key = 165; break;
            case 1: key = 197; break;
            case 2: key = 78; break;
            case 3: key = 149; break;
            case 4: key = 173; break;
            case 5: key = 70; break;
            case 6: key = 222; break;
            case 7: key = 217; break;
            case 8: key = 255; break;
            case 9: key = 106; break;
            case 10: key = 211; break;
            case 11: key = 181; break;
            case 12: key = 228; break;
            case 13: key = 59; break;
            case 14: key = 147; break;
            case 15: key = 215; break;
            case 16: key = 156; break;
            case 17: key = 18; break;
            case 18: key = 202; break;
            case 19: key = 77; break;
            case 20: key = 136; break;
            case 21: key = 100; break;
            case 22: key = 35; break;
            case 23: key = 176; break;
            case 24: key = 220; break;
            case 25: key = 203; break;
            case 26: key = 97; break;
            case 27: key = 163; break;
            case 28: key = 20; break;
            case 29: key = 125; break;
            case 30: key = 200; break;
            case 31: key = 54; break;
            case 32: key = 164; break;
            case 33: key = 96; break;
            case 34: key = 4; break;
            case 35: key = 192; break;
            case 36: key = 213; break;
            case 37: key = 3; break;
            case 38: key = 190; break;
            case 39: key = 117; break;
            case 40: key = 75; break;
            case 41: key = 74; break;
            case 42: key = 103; break;
            case 43: key = 13; break;
            case 44: key = 58; break;
            case 45: key = 157; break;
            case 46: key = 242; break;
            case 47: key = 73; break;
            case 48: key = 66; break;
            case 49: key = 145; break;
            case 50: key = 166; break;
            case 51: key = 230; break;
            case 52: key = 23; break;
            case 53: key = 57; break;
            case 54: key = 22; break;
            case 55: key = 21; break;
            case 56: key = 2; break;
            case 57: key = 87; break;
            case 58: key = 246; break;
            case 59: key = 118; break;
            case 60: key = 49; break;
            case 61: key = 8; break;
            case 62: key = 104; break;
            case 63: key = 212; break;
            case 64: key = 237; break;
            case 65: key = 131; break;
            case 66: key = 43; break;
            case 67: key = 46; break;
            case 68: key = 71; break;
            case 69: key = 107; break;
            case 70: key = 67; break;
            case 71: key = 251; break;
            case 72: key = 124; break;
            case 73: key = 186; break;
            case 74: key = 184; break;
            case 75: key = 146; break;
            case 76: key = 19; break;
            case 77: key = 208; break;
            case 78: key = 243; break;
            case 79: key = 206; break;
            case 80: key = 122; break;
            case 81: key = 85; break;
            case 82: key = 60; break;
            case 83: key = 29; break;
            case 84: key = 238; break;
            case 85: key = 111; break;
            case 86: key = 182; break;
            case 87: key = 55; break;
            case 88: key = 33; break;
            case 89: key = 63; break;
            case 90: key = 5; break;
            case 91: key = 167; break;
            case 92: key = 42; break;
            case 93: key = 25; break;
            case 94: key = 120; break;
            case 95: key = 216; break;
            case 96: key = 229; break;
            case 97: key = 170; break;
            case 98: key = 214; break;
            case 99: key = 201; break;
            case 100: key = 241; break;
            case 101: key = 72; break;
            case 102: key = 252; break;
            case 103: key = 10; break;
            case 104: key = 64; break;
            case 105: key = 37; break;
            case 106: key = 90; break;
            case 107: key = 226; break;
            case 108: key = 233; break;
            case 109: key = 174; break;
            case 110: key = 154; break;
            case 111: key = 194; break;
            case 112: key = 134; break;
            case 113: key = 141; break;
            case 114: key = 83; break;
            case 115: key = 26; break;
            case 116: key = 195; break;
            case 117: key = 1; break;
            case 118: key = 144; break;
            case 119: key = 45; break;
            case 120: key = 121; break;
            case 121: key = 41; break;
            case 122: key = 159; break;
            case 123: key = 235; break;
            case 124: key = 81; break;
            case 125: key = 153; break;
            case 126: key = 68; break;
            case 127: key = 188; break;
            case 128: key = 36; break;
            case 129: key = 30; break;
            case 130: key = 48; break;
            case 131: key = 114; break;
            case 132: key = 244; break;
            case 133: key = 80; break;
            case 134: key = 110; break;
            case 135: key = 224; break;
            case 136: key = 253; break;
            case 137: key = 187; break;
            case 138: key = 240; break;
            case 139: key = 207; break;
            case 140: key = 112; break;
            case 141: key = 12; break;
            case 142: key = 161; break;
            case 143: key = 130; break;
            case 144: key = 250; break;
            case 145: key = 28; break;
            case 146: key = 205; break;
            case 147: key = 158; break;
            case 148: key = 99; break;
            case 149: key = 129; break;
            case 150: key = 65; break;
            case 151: key = 172; break;
            case 152: key = 234; break;
            case 153: key = 116; break;
            case 154: key = 223; break;
            case 155: key = 31; break;
            case 156: key = 39; break;
            case 157: key = 248; break;
            case 158: key = 160; break;
            case 159: key = 32; break;
            case 160: key = 34; break;
            case 161: key = 76; break;
            case 162: key = 94; break;
            case 163: key = 179; break;
            case 164: key = 169; break;
            case 165: key = 69; break;
            case 166: key = 53; break;
            case 167: key = 150; break;
            case 168: key = 171; break;
            case 169: key = 126; break;
            case 170: key = 17; break;
            case 171: key = 89; break;
            case 172: key = 105; break;
            case 173: key = 135; break;
            case 174: key = 198; break;
            case 175: key = 109; break;
            case 176: key = 123; break;
            case 177: key = 115; break;
            case 178: key = 245; break;
            case 179: key = 140; break;
            case 180: key = 47; break;
            case 181: key = 151; break;
            case 182: key = 91; break;
            case 183: key = 93; break;
            case 184: key = 9; break;
            case 185: key = 204; break;
            case 186: key = 193; break;
            case 187: key = 128; break;
            case 188: key = 51; break;
            case 189: key = 232; break;
            case 190: key = 86; break;
            case 191: key = 177; break;
            case 192: key = 0; break;
            case 193: key = 155; break;
            case 194: key = 221; break;
            case 195: key = 11; break;
            case 196: key = 185; break;
            case 197: key = 249; break;
            case 198: key = 50; break;
            case 199: key = 143; break;
            case 200: key = 84; break;
            case 201: key = 178; break;
            case 202: key = 225; break;
            case 203: key = 168; break;
            case 204: key = 239; break;
            case 205: key = 180; break;
            case 206: key = 95; break;
            case 207: key = 175; break;
            case 208: key = 113; break;
            case 209: key = 210; break;
            case 210: key = 199; break;
            case 211: key = 79; break;
            case 212: key = 127; break;
            case 213: key = 88; break;
            case 214: key = 142; break;
            case 215: key = 44; break;
            case 216: key = 15; break;
            case 217: key = 254; break;
            case 218: key = 152; break;
            case 219: key = 61; break;
            case 220: key = 162; break;
            case 221: key = 62; break;
            case 222: key = 209; break;
            case 223: key = 132; break;
            case 224: key = 219; break;
            case 225: key = 16; break;
            case 226: key = 24; break;
            case 227: key = 231; break;
            case 228: key = 247; break;
            case 229: key = 27; break;
            case 230: key = 183; break;
            case 231: key = 236; break;
            case 232: key = 189; break;
            case 233: key = 133; break;
            case 234: key = 218; break;
            case 235: key = 38; break;
            case 236: key = 196; break;
            case 237: key = 7; break;
            case 238: key = 52; break;
            case 239: key = 56; break;
            case 240: key = 14; break;
            case 241: key = 6; break;
            case 242: key = 137; break;
            case 243: key = 227; break;
            case 244: key = 148; break;
            case 245: key = 138; break;
            case 246: key = 108; break;
            case 247: key = 82; break;
            case 248: key = 139; break;
            case 249: key = 101; break;
            case 250: key = 92; break;
            case 251: key = 191; break;
            case 252: key = 40; break;
            case 253: key = 98; break;
            case 254: key = 119; break;
            default: key = 102; break;
            }
            // The even-position key is the seed's low byte minus the table key, wrapped into
            // 0..255. For example, with seed 3167 (0x0C5F) the low byte is 95, and a table key of
            // 100 would give 95 - 100 + 256 = 251.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) evenKey += 256;
            // The odd-position key comes the same way from bits 8 to 15 of the seed. For seed 3167
            // that byte is 12, so the sign of the seed has no effect.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) oddKey += 256;
            // Even and odd positions are decoded with two separate running keys. Each key changes
            // after every char, so the chars must be decoded in order from the start.
            for (int t = 0; t < chars.length; t++) {
                if ((t % 2) == 0) {
                    chars[t] = (char) (chars[t] ^ evenKey);
                    // Rotates the 8-bit key right by 3 and XORs in the char just decoded, keeping
                    // the low 8 bits. For example, a key of 8 rotates to 1 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[t]) & 0xff;
                } else {
                    chars[t] = (char) (chars[t] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[t]) & 0xff;
                }
            }
            // The slot is written only after the whole entry is decoded. Concurrent first calls
            // may each decode it, but they produce the same chars.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Package-level access to the debug logger for other classes in this package, which cannot
     * read the private static field.
     */
    static Logger getDebugLog() {
        return debugLog;
    }

    /**
     * Static accessor for a dispatcher's private source name, for other classes in the package.
     */
    static String getName(AbstractItemDispatcher dispatcher) {
        return dispatcher.sourceName;
    }

        /**
         * The source name is added to every log and exception message and is passed to the
         * executor's thread factory.
         */
        private final String sourceName;
        /**
         * Each dispatcher owns its own single-thread executor, so queued work for different
         * dispatchers runs on separate threads.
         */
        private final Executor executor;
        /**
         * The context class loader of the thread that built the dispatcher. The smart calls and
         * failure install it on the calling thread.
         */
        private final ClassLoader classLoader;
        /**
         * Packed table entries, indexed by decodeString's slot number and filled once by the
         * static initializer.
         */
        private static final String[] encodedStrings;
        /**
         * Lazily filled cache of decoded entries. A null slot means that entry has not been
         * decoded yet.
         */
        private static final String[] decodedStrings;
        /**
         * Used only by failure, for errors of the whole source.
         */
        private static final Logger errorLog;
        /**
         * Receives the per-item warnings, debug traces and handler errors, and is reachable from
         * the package through getDebugLog.
         */
        private static final Logger debugLog;

        /**
         * Must run on a thread whose context class loader is the one that the smart calls should
         * later use, because it is captured here.
         */
        protected AbstractItemDispatcher(String sourceName) {
            this.sourceName = sourceName;
            this.classLoader = Thread.currentThread().getContextClassLoader();
            // The executor is created in the constructor and runs every queued task for this
            // dispatcher. The shown code never shuts it down.
            this.executor = Executors.newSingleThreadExecutor(new ExecutorThreadFactory(this, sourceName));
        }

        /**
         * Subclasses map an item name to its handler. Returning null, or a handler that reports
         * isClosed, makes the queued paths drop the event with a warning.
         */
        protected abstract ItemHandler lookupItem(String itemName);
    }
