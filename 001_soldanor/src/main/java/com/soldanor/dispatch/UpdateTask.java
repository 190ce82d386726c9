package com.soldanor.dispatch;

/** Hands an update sent by item name to the item, on the data adapter's dispatching thread. */
abstract class UpdateTask implements Runnable {
    private final AbstractItemDispatcher dispatcher;
    final boolean isSnapshot;
    private final String itemName;
    final ItemHandler handler;

    UpdateTask(AbstractItemDispatcher dispatcher, boolean isSnapshot, String itemName, ItemHandler handler) {
        this.dispatcher = dispatcher;
        this.isSnapshot = isSnapshot;
        this.itemName = itemName;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.isClosed()) {
            return;
        }
        try {
            deliver();
        } catch (RuntimeException e) {
            AbstractItemDispatcher.getDebugLog().error("Update of item " + itemName + " from "
                    + AbstractItemDispatcher.getName(dispatcher) + " failed", e);
        }
    }

    /** Hands the event to the item's handler. */
    abstract void deliver();
}
