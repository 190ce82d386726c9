package com.soldanor.dispatch;

import com.soldanor.interfaces.metadata.Mode;

/** An item update as the session-side senders take it: an item update told with the mode of its item. */
public class Update extends ItemUpdate {
    private final Mode mode;

    public Update(ItemEvent event, long sequence, Mode mode) {
        super(event, sequence);
        this.mode = mode;
    }

    /** The same update, as the session-side senders take it. */
    public static Update of(ItemUpdate update, Mode mode) {
        return update instanceof Update ? (Update) update : new Update(update.getEvent(), update.getSequenceNumber(), mode);
    }

    public long getSequence() {
        return getSequenceNumber();
    }

    /** The item and the number of the update, for the log. */
    public String getDescription() {
        return getItemName() + " (" + mode + ") #" + getSequenceNumber();
    }
}
