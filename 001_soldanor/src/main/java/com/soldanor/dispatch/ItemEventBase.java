package com.soldanor.dispatch;

import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.StringSequence;

/** Common part of the item events: the item, its fields, snapshot flag and origin. */
public abstract class ItemEventBase implements ItemEvent {
    /** Stands for a null value where a map cannot hold null. */
    protected static final ByteSequence nullValue = new StringSequence("");

    private final String itemName;
    private final String[] schema;
    private final boolean snapshot;
    private final Object origin;

    protected ItemEventBase(String itemName, String[] schema, boolean snapshot, Object origin) {
        this.itemName = itemName;
        this.schema = schema;
        this.snapshot = snapshot;
        this.origin = origin;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public String[] getSchema() {
        return schema;
    }

    @Override
    public boolean isSnapshot() {
        return snapshot;
    }

    @Override
    public Object getOrigin() {
        return origin;
    }
}
