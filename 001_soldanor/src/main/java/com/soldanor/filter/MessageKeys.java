package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.dispatch.MarkerUpdate;
import com.soldanor.l.util.ByteSequence;

/** How the updates of a command-mode item are told apart in a queue: by the value of their key field. */
final class MessageKeys {
    /** Queued after the last update of the snapshot. */
    static final ItemUpdate END_OF_SNAPSHOT = new MarkerUpdate(-1);

    static final String KEY_FIELD = "key";

    private MessageKeys() {
    }

    static String keyOf(ItemUpdate update) {
        ByteSequence key = update.getValue(KEY_FIELD);
        return key == null ? null : key.toString();
    }
}
