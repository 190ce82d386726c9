/*
 * Turns item events from the dispatch layer into updates on one DataAdapter's statistics, which it
 * reaches through DataAdapter's static accessors. Activation adds the item name to the activity
 * record, and deactivation adds it to both the activity and updates records. An update removes the
 * name from activity and refreshes it in updates. Start and stop move the active-item count up or
 * down by one.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.ItemListener;
import com.soldanor.g.cache.ItemKey;

class AdapterEventListener
    implements ItemListener
{

    final DataAdapter adapter;

    AdapterEventListener(DataAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void onActivate(ItemKey itemKey)
    {
        DataAdapter.getItemActivity(adapter).add(itemKey.name);
    }

    public void onDeactivate(ItemKey itemKey)
    {
        DataAdapter.getItemActivity(adapter).add(itemKey.name);
        DataAdapter.getItemUpdates(adapter).add(itemKey.name);
    }

    public void onUpdate(ItemKey itemKey)
    {
        DataAdapter.getItemActivity(adapter).remove(itemKey.name);
        DataAdapter.getItemUpdates(adapter).update(itemKey.name);
    }

    public void onStart(ItemKey itemKey)
    {
        DataAdapter.getActiveItems(adapter).increment();
    }

    public void onStop(ItemKey itemKey)
    {
        DataAdapter.getActiveItems(adapter).decrement();
    }
}
