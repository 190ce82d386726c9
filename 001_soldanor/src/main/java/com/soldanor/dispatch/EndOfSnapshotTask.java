package com.soldanor.dispatch;

/** Tells an item the end of its snapshot, in order with its updates. */
class EndOfSnapshotTask implements Runnable {
    private final AbstractItemDispatcher dispatcher;
    private final ItemHandler handler;

    EndOfSnapshotTask(AbstractItemDispatcher dispatcher, ItemHandler handler) {
        this.dispatcher = dispatcher;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!handler.isClosed()) {
            handler.endOfSnapshot();
        }
    }
}
