package com.soldanor.session;

import com.soldanor.l.util.ByteSequence;

import java.util.ArrayList;

/** What an item's sender fills for the client's next update: the values, and the signals and counts that go with them. */
public abstract class ItemSink {
    public final ArrayList<ByteSequence> values = new ArrayList<>();

    public abstract void signal(NotificationType type);

    /** Updates the sender's queue dropped before this one. */
    public abstract void dropped(int count);

    /** Updates lost otherwise before this one. */
    public abstract void overflow(int count);
}
