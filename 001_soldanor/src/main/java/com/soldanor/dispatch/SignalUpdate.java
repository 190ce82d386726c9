package com.soldanor.dispatch;

/** A queued signal with no values, such as the clearing of an item's snapshot. */
public class SignalUpdate extends ItemUpdate {
    public SignalUpdate(long sequenceNumber) {
        super(null, sequenceNumber);
    }
}
