package com.soldanor.dispatch;

import com.soldanor.interfaces.data.OldItemEvent;

/** Hands an update sent by item name as an OldItemEvent to the item. */
class OldItemEventTask extends UpdateTask {
    private final OldItemEvent event;

    OldItemEventTask(AbstractItemDispatcher dispatcher, boolean isSnapshot, String itemName, OldItemEvent event, ItemHandler handler) {
        super(dispatcher, isSnapshot, itemName, handler);
        this.event = event;
    }

    @Override
    void deliver() {
        handler.smartUpdate(event, isSnapshot);
    }
}
