package com.soldanor.dispatch;

import java.util.Map;

/** Hands an update sent by item name as a Map to the item. */
class MapUpdateTask extends UpdateTask {
    private final Map event;

    MapUpdateTask(AbstractItemDispatcher dispatcher, boolean isSnapshot, String itemName, Map event, ItemHandler handler) {
        super(dispatcher, isSnapshot, itemName, handler);
        this.event = event;
    }

    @Override
    void deliver() {
        handler.smartUpdate(event, isSnapshot);
    }
}
