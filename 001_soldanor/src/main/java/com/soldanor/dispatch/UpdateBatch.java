package com.soldanor.dispatch;

import com.soldanor.interfaces.metadata.Mode;

/** The updates that clear an item's snapshot, sent together (none when the client clears it by itself). */
public class UpdateBatch extends Update {
    private final Update[] updates;

    public UpdateBatch(ItemEvent event, long sequence, Mode mode, Update[] updates) {
        super(event, sequence, mode);
        this.updates = updates;
    }

    public Update[] getUpdates() {
        return updates;
    }
}
