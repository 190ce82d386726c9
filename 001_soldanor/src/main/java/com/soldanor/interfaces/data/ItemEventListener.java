package com.soldanor.interfaces.data;

import java.util.Map;

/**
 * Receives the updates of a data adapter: by item name, or by the handle the server gave with the
 * subscription (smart variants).
 */
public interface ItemEventListener {

    void update(String itemName, ItemEvent event, boolean isSnapshot);

    void update(String itemName, OldItemEvent event, boolean isSnapshot);

    void update(String itemName, Map event, boolean isSnapshot);

    void update(String itemName, IndexedItemEvent event, boolean isSnapshot);

    void smartUpdate(Object itemHandle, ItemEvent event, boolean isSnapshot);

    void smartUpdate(Object itemHandle, OldItemEvent event, boolean isSnapshot);

    void smartUpdate(Object itemHandle, Map event, boolean isSnapshot);

    void smartUpdate(Object itemHandle, IndexedItemEvent event, boolean isSnapshot);

    void endOfSnapshot(String itemName);

    void smartEndOfSnapshot(Object itemHandle);

    void clearSnapshot(String itemName);

    void smartClearSnapshot(Object itemHandle);

    /** The adapter can no longer supply its data. */
    void failure(Throwable cause);
}
