package com.soldanor.dispatch;

import com.soldanor.interfaces.data.ItemEvent;

/** Hands an update sent by item name as an ItemEvent to the item. */
class ItemEventTask extends UpdateTask {
    private final ItemEvent event;

    ItemEventTask(AbstractItemDispatcher dispatcher, boolean isSnapshot, String itemName, ItemEvent event, ItemHandler handler) {
        super(dispatcher, isSnapshot, itemName, handler);
        this.event = event;
    }

    @Override
    void deliver() {
        handler.smartUpdate(event, isSnapshot);
    }
}
