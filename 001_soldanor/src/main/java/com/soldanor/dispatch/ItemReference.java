package com.soldanor.dispatch;

/** The handle of a subscribed item given to a smart data adapter, which sends its updates with it. */
public final class ItemReference {
    public final String name;
    final ItemHandler handler;

    ItemReference(String name, ItemHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    @Override
    public String toString() {
        return name;
    }
}
