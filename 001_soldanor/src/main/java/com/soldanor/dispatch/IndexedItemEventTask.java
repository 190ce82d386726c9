package com.soldanor.dispatch;

import com.soldanor.interfaces.data.IndexedItemEvent;

/** Hands an update sent by item name as an IndexedItemEvent to the item. */
class IndexedItemEventTask extends UpdateTask {
    private final IndexedItemEvent event;

    IndexedItemEventTask(AbstractItemDispatcher dispatcher, boolean isSnapshot, String itemName, IndexedItemEvent event, ItemHandler handler) {
        super(dispatcher, isSnapshot, itemName, handler);
        this.event = event;
    }

    @Override
    void deliver() {
        handler.smartUpdate(event, isSnapshot);
    }
}
