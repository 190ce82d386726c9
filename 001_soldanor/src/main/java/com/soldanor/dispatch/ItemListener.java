package com.soldanor.dispatch;

import com.soldanor.g.cache.ItemKey;

/** Told of the life of the items of a data adapter: subscribed (start/stop), snapshot state and updates. */
public interface ItemListener {
    void onActivate(ItemKey itemKey);

    void onDeactivate(ItemKey itemKey);

    void onUpdate(ItemKey itemKey);

    void onStart(ItemKey itemKey);

    void onStop(ItemKey itemKey);
}
