package com.soldanor.session;

import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.StringSequence;

/**
 * An update being prepared for a client: its field values, its kind and the number of updates skipped
 * before it. The marker values below are told apart by identity.
 */
public class OutgoingUpdate extends ItemSink {
    /** A field that keeps the value sent before. */
    public static final ByteSequence UNCHANGED = new StringSequence("");
    /** A field whose value is null. */
    public static final ByteSequence NULL_VALUE = new StringSequence("");
    /** A field whose value is the empty string. */
    public static final ByteSequence EMPTY_VALUE = new StringSequence("");
    /** A field no value has been sent for yet. */
    public static final ByteSequence UNDEFINED = new StringSequence("");

    private UpdateType type = UpdateType.REALTIME;
    private int skippedCount;

    public UpdateType getType() {
        return type;
    }

    public void setType(UpdateType type) {
        this.type = type;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    @Override
    public void signal(NotificationType type) {
        this.type = type.type;
    }

    @Override
    public void dropped(int count) {
        skippedCount += count;
    }

    @Override
    public void overflow(int count) {
        skippedCount += count;
    }
}
