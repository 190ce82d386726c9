package com.soldanor.dispatch;

import com.soldanor.l.util.ByteSequence;

/** An event of an item, with its values by field name, as the server keeps it. */
public interface ItemEvent {
    String getItemName();

    /** Names of the fields the event carries. */
    String[] getSchema();

    boolean isSnapshot();

    /** The event as the data adapter gave it. */
    Object getOrigin();

    ByteSequence getValue(String fieldName);
}
