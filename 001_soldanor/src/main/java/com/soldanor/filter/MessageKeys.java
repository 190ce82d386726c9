package com.soldanor.filter;

import com.soldanor.dispatch.ItemUpdate;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.session.filter.ConflatedItem;

/** How the updates of a command-mode item are told apart in a queue: by the value of their key field. */
final class MessageKeys {
    /** Queued after the last update of the snapshot. */
    static final ItemUpdate END_OF_SNAPSHOT = ConflatedItem.END_OF_SNAPSHOT;

    static final String KEY_FIELD = "key";

    private MessageKeys() {
    }

    static String keyOf(ItemUpdate update) {
        ByteSequence key = update.getValue(KEY_FIELD);
        return key == null ? null : key.toString();
    }
}
