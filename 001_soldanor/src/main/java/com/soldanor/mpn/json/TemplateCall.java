package com.soldanor.mpn.json;

import com.soldanor.json.ItemType;

/**
 * One field reference found in a template, from start (inclusive) to end (exclusive).
 */
public class TemplateCall {

    public final ItemType type;

    /** The field name of a Named reference. */
    public final String name;

    /** The 1-based field position of an Indexed reference. */
    public final int position;

    public final int start;

    public final int end;

    public TemplateCall(ItemType type, String name, int position, int start, int end) {
        this.type = type;
        this.name = name;
        this.position = position;
        this.start = start;
        this.end = end;
    }
}
