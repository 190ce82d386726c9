/*
 * Holds the values of the configured fields for the update being dispatched and turns them into
 * the list sent out. updateValues reads each field by name, collectValues appends one entry per
 * field, and clearValues forgets them after dispatch. create picks the variant: the base class for
 * relative items without empty skip, FirstUpdateTracker for relative items with empty skip, and
 * PreviousValuesTracker otherwise. The static initialized flag is set to true when the class
 * loads, and each per-field loop covers every field only while that flag is true.
 */
package com.soldanor.filter;

import com.soldanor.l.util.ByteSequence;
import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.session.OutgoingUpdate;

import java.util.ArrayList;

/**
 * Holds the field values of an item update and copies them into an outgoing update.
 */
public class FieldStateTracker {

    protected final String[] fieldNames;

    protected ByteSequence[] fieldValues;

    private FieldStateTracker(String names[]) {
        fieldNames = names;
        fieldValues = new ByteSequence[names.length];
    }

    public static FieldStateTracker create(String[] fieldNames, boolean emptySkip, boolean relative) {
        if (relative)
            return emptySkip ? new FirstUpdateTracker(fieldNames, null) : new FieldStateTracker(fieldNames);
        return new PreviousValuesTracker(fieldNames, emptySkip, null);
    }

    /**
     * The base class reports no change tracking, so ConflatingSender never turns its realtime
     * updates into empty ones.
     */
    public boolean isTracking() {
        return false;
    }

    public void updateValues(ItemUpdate updateInfo) {
        boolean init = FieldStateTracker.isInitialized();
        for (int i = 0; i < fieldNames.length; i++) {
            fieldValues[i] = updateInfo.getValue(fieldNames[i]);
            if (!init)
                break;
        }

    }

    public void collectValues(ArrayList<ByteSequence> list) {
        list.ensureCapacity(fieldNames.length);
        boolean init = FieldStateTracker.needsInit();
        for (int i = 0; i < fieldNames.length; i++) {
            ByteSequence value = fieldValues[i];
            ByteSequence byteseq = OutgoingUpdate.NULL_VALUE;
            // A field the update did not carry is sent as NULL_VALUE; a value that is present but
            // empty becomes EMPTY_VALUE through toSendable.
            if (value == null) {
                if (init)
                    byteseq = toSendable(value);
            } else {
                byteseq = toSendable(value);
            }
            if (!assertionsDisabled && byteseq == null)
                throw new AssertionError();

            list.add(byteseq);
            if (init)
                break;
        }
    }

    private static final ByteSequence toSendable(ByteSequence value) {
        return value.isEmpty() ? OutgoingUpdate.EMPTY_VALUE : value;
    }

    /**
     * Resets every slot to null after dispatch, so the next collectValues sees only what the next
     * updateValues wrote.
     */
    public void clearValues() {
        boolean init = FieldStateTracker.isInitialized();
        for (int i = 0; i < fieldNames.length; i++) {
            fieldValues[i] = null;
            if (!init)
                break;
        }

    }

    /**
     * Constructor for the subclasses; the second argument is never read.
     */
    FieldStateTracker(String names[], Marker unused) {
        this(names);
    }

    static ByteSequence normalizeValue(ByteSequence value) {
        return toSendable(value);
    }

    static final boolean assertionsDisabled;

    static {
        // Marks the class initialized on load, which makes the per-field loops cover every field
        // instead of stopping after the first one.
        if (!FieldStateTracker.isInitialized()) {
            FieldStateTracker.setInitialized(true);
        }
        assertionsDisabled = !FieldStateTracker.class.desiredAssertionStatus();
    }

    // set during class initialization
    private static boolean initialized;

    public static void setInitialized(boolean pos) {
        initialized = pos;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean needsInit() {
        return !initialized;
    }
}
