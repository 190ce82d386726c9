package com.soldanor.dispatch;

import com.soldanor.interfaces.data.OldItemEvent;

/** Hands an update sent by item name to the item, on the data adapter's dispatching thread. */
class OldItemEventTask implements Runnable {
    private final AbstractItemDispatcher dispatcher;
    private final boolean isSnapshot;
    private final String itemName;
    private final OldItemEvent event;
    private final ItemHandler handler;

    OldItemEventTask(AbstractItemDispatcher dispatcher, boolean isSnapshot, String itemName, OldItemEvent event, ItemHandler handler) {
        this.dispatcher = dispatcher;
        this.isSnapshot = isSnapshot;
        this.itemName = itemName;
        this.event = event;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.isClosed()) {
            return;
        }
        try {
            handler.smartUpdate(event, isSnapshot);
        } catch (RuntimeException e) {
            AbstractItemDispatcher.getDebugLog().error("Update of item " + itemName + " from "
                    + AbstractItemDispatcher.getName(dispatcher) + " failed", e);
        }
    }
}
