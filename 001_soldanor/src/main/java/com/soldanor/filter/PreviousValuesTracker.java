/*
 * Compares each field with the value sent in the previous dispatch and reports a field that did
 * not change as UNCHANGED, which lets ConflatingSender mark a realtime update with no changes as
 * empty. The previous values live in a second array that clearValues swaps with the current one,
 * so the values just sent become the baseline without copying. With empty skip the baseline starts
 * as null, so a field absent from the first update counts as unchanged. Without empty skip it
 * starts as UNDEFINED, so every first value is sent.
 */
package com.soldanor.filter;

import com.soldanor.l.util.ByteSequence;
import com.soldanor.session.OutgoingUpdate;

import java.util.ArrayList;

class PreviousValuesTracker extends FieldStateTracker {

    private ByteSequence previousValues[];

    private PreviousValuesTracker(String names[], boolean init) {
        super(names, null);
        previousValues = new ByteSequence[names.length];
        initPrevious(init);
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public void collectValues(ArrayList<ByteSequence> list) {
        boolean init = FieldStateTracker.isInitialized();
        for (int i = 0; i < fieldNames.length; i++) {
            ByteSequence nextval = fieldValues[i];
            ByteSequence prevval = previousValues[i];
            ByteSequence byteseq;
            choose: {
                // The checks run in order and the first match wins: the same instance (including
                // both null) gives UNCHANGED, a missing new value gives NULL_VALUE, a null or
                // UNDEFINED baseline sends the new value, and otherwise equal contents give
                // UNCHANGED.
                if (nextval == prevval) {
                    byteseq = OutgoingUpdate.UNCHANGED;
                    // same instance
                    if (init)
                        break choose;
                }
                if (nextval == null) {
                    byteseq = OutgoingUpdate.NULL_VALUE;
                    if (init)
                        break choose;
                }
                if (prevval == null) {
                    byteseq = FieldStateTracker.normalizeValue(nextval);
                    if (init)
                        break choose;
                }
                if (prevval == OutgoingUpdate.UNDEFINED) {
                    // no previous value yet
                    byteseq = FieldStateTracker.normalizeValue(nextval);
                    if (init)
                        break choose;
                }
                // If the previous value is 10 and the new one is an equal 10 in a different
                // object, the result is UNCHANGED; if the new value is 11, it is sent as is.
                if (nextval.equals(prevval))
                    byteseq = init ? OutgoingUpdate.UNCHANGED : FieldStateTracker.normalizeValue(nextval);
                else
                    byteseq = FieldStateTracker.normalizeValue(nextval);
            }
            if (!assertionsDisabled && byteseq == null)
                throw new AssertionError();
            list.add(byteseq);
            if (!init)
                break;
        }
    }

    @Override
    public void clearValues() {
        // The old baseline array becomes the buffer for the next update; its stale entries are
        // overwritten by updateValues before they are read again.
        ByteSequence values[] = previousValues;
        previousValues = fieldValues;
        fieldValues = values;
    }

    private void initPrevious(boolean init) {
        boolean notInit = FieldStateTracker.needsInit();
        for (int i = 0; i < fieldNames.length; i++) {
            if (init) {
                previousValues[i] = null;
                if (notInit)
                    previousValues[i] = OutgoingUpdate.UNDEFINED;
            } else {
                previousValues[i] = OutgoingUpdate.UNDEFINED;
            }
            if (notInit)
                break;
        }

    }

    PreviousValuesTracker(String names[], boolean init, Marker unused) {
        this(names, init);
    }

    static final boolean assertionsDisabled = !FieldStateTracker.class.desiredAssertionStatus();

}
