package com.soldanor.dispatch;

import com.soldanor.l.util.ByteArraySequence;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.StringSequence;

import java.util.HashMap;
import java.util.Map;

/** An event of a data adapter with its values turned into the server's byte form. */
class AdapterEvent extends ItemEventBase {
    private final Map<String, ByteSequence> values;

    AdapterEvent(String itemName, Map<String, ByteSequence> values, boolean snapshot, Object origin) {
        super(itemName, values.keySet().toArray(new String[0]), snapshot, origin);
        this.values = values;
    }

    static ByteSequence toSequence(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return new ByteArraySequence((byte[]) value);
        }
        return new StringSequence(value.toString());
    }

    /** Values of the fields of an update merged over the ones held. */
    static Map<String, ByteSequence> merge(Map<String, ByteSequence> held, Map<String, ByteSequence> update) {
        Map<String, ByteSequence> merged = new HashMap<>(held);
        merged.putAll(update);
        return merged;
    }

    Map<String, ByteSequence> getValues() {
        return values;
    }

    @Override
    public ByteSequence getValue(String fieldName) {
        return values.get(fieldName);
    }
}
