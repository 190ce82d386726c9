package com.soldanor.dispatch;

/** Clears the snapshot of an item, in order with its updates. */
class ClearSnapshotTask implements Runnable {
    private final AbstractItemDispatcher dispatcher;
    private final ItemHandler handler;

    ClearSnapshotTask(AbstractItemDispatcher dispatcher, ItemHandler handler) {
        this.dispatcher = dispatcher;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!handler.isClosed()) {
            handler.clearSnapshot();
        }
    }
}
