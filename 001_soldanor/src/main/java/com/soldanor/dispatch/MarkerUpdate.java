package com.soldanor.dispatch;

/** A queued mark with no values, such as the end of an item's snapshot. */
public class MarkerUpdate extends ItemUpdate {
    public MarkerUpdate(long sequenceNumber) {
        super(null, sequenceNumber);
    }
}
