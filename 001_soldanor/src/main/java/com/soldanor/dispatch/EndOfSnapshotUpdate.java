package com.soldanor.dispatch;

import com.soldanor.interfaces.metadata.Mode;

/** The mark that ends an item's snapshot: it goes with the snapshot, and holds no values. */
public class EndOfSnapshotUpdate extends Update {
    public EndOfSnapshotUpdate(ItemEvent event, long sequence, Mode mode) {
        super(event, sequence, mode);
    }

    @Override
    public boolean isSnapshot() {
        return true;
    }
}
