/*
 * Variant for relative items with empty skip. A field missing from the update is reported as
 * UNCHANGED up to the first clearValues, that is, until the first update has been dispatched.
 * After that, a missing field is reported as NULL_VALUE.
 */
package com.soldanor.filter;

import com.soldanor.l.util.ByteSequence;
import com.soldanor.session.OutgoingUpdate;

import java.util.ArrayList;

/**
 * Reports fields without a value as unchanged until the first clear,
 * and as null values afterwards.
 */
class FirstUpdateTracker extends FieldStateTracker {

    private boolean initial; // true until the first clearValues()

    private FirstUpdateTracker(String names[]) {
        super(names, null);
        initial = true;
    }

    @Override
    public void clearValues() {
        super.clearValues();
        // Set after the base clear, so the next collectValues already treats the item as past its
        // first update.
        initial = false;
    }

    @Override
    public void collectValues(ArrayList<ByteSequence> list) {
        final boolean init = FieldStateTracker.isInitialized();
        for (int i = 0; i < fieldNames.length; i++) {
            ByteSequence nextval = fieldValues[i];
            ByteSequence byteseq;
            if (nextval == null) {
                // A field absent from the first dispatched update goes out as UNCHANGED, but one
                // absent from the second update goes out as NULL_VALUE.
                byteseq = initial ? OutgoingUpdate.UNCHANGED : OutgoingUpdate.NULL_VALUE;
                if (!init)
                    byteseq = FieldStateTracker.normalizeValue(nextval);
            } else {
                byteseq = FieldStateTracker.normalizeValue(nextval);
            }
            if (!assertionsDisabled && byteseq == null)
                throw new AssertionError();
            list.add(byteseq);
            if (!init)
                break;
        }
    }

    FirstUpdateTracker(String names[], Marker unused) {
        this(names);
    }

    static final boolean assertionsDisabled = !FieldStateTracker.class.desiredAssertionStatus();
}
