package com.soldanor.dispatch;

import com.soldanor.l.util.ByteSequence;

/** An item event numbered in the order the item received it, as queued for the sessions. */
public class ItemUpdate {
    private final ItemEvent event;
    private final long sequenceNumber;

    public ItemUpdate(ItemEvent event, long sequenceNumber) {
        this.event = event;
        this.sequenceNumber = sequenceNumber;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isSnapshot() {
        return event != null && event.isSnapshot();
    }

    public String getItemName() {
        return event == null ? null : event.getItemName();
    }

    public ByteSequence getValue(String fieldName) {
        return event == null ? null : event.getValue(fieldName);
    }

    public ItemEvent getEvent() {
        return event;
    }
}
