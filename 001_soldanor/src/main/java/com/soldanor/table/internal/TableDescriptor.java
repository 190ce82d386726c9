package com.soldanor.table.internal;

import com.soldanor.interfaces.metadata.Mode;

/**
 * Describes a subscription table of a session, as the metadata adapter is told of it: its index in
 * the session, mode, item group, data adapter, field schema, range of items and selector.
 */
public class TableDescriptor {
    public final int winIndex;
    public final Mode mode;
    public final String group;
    public final String dataAdapter;
    public final String schema;
    public final int min;
    public final int max;
    public final String selector;

    public TableDescriptor(int winIndex, Mode mode, String group, String dataAdapter, String schema, int min, int max,
                           String selector) {
        this.winIndex = winIndex;
        this.mode = mode;
        this.group = group;
        this.dataAdapter = dataAdapter;
        this.schema = schema;
        this.min = min;
        this.max = max;
        this.selector = selector;
    }
}
