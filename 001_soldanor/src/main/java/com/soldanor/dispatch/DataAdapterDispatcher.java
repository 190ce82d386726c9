package com.soldanor.dispatch;

import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.SmartDataProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The listener a data adapter pushes its updates to. It subscribes an item to the data adapter when the first
 * session asks for it and unsubscribes it when the last one leaves.
 */
class DataAdapterDispatcher extends AbstractItemDispatcher {
    private final DataProvider provider;
    private final double maxFrequency;
    private final Map<String, ItemHandler> items = new HashMap<>();

    DataAdapterDispatcher(String name, DataProvider provider, double maxFrequency) {
        super(name);
        this.provider = provider;
        this.maxFrequency = maxFrequency;
        provider.setListener(this);
    }

    double getMaxFrequency() {
        return maxFrequency;
    }

    @Override
    protected synchronized ItemHandler lookupItem(String itemName) {
        return items.get(itemName);
    }

    /** The item, subscribed to the data adapter if no session had it yet. */
    ItemHandler acquire(String itemName) throws Exception {
        ItemHandler handler;
        synchronized (this) {
            handler = items.get(itemName);
            if (handler != null) {
                return handler;
            }
            handler = new ItemHandler(itemName);
            items.put(itemName, handler);
        }
        try {
            if (provider instanceof SmartDataProvider) {
                ((SmartDataProvider) provider).subscribe(itemName, handler.getReference(), false);
            } else {
                provider.subscribe(itemName, false);
            }
        } catch (Exception e) {
            synchronized (this) {
                items.remove(itemName);
            }
            handler.close();
            throw e;
        }
        return handler;
    }

    /** Unsubscribes the item from the data adapter. */
    void release(ItemHandler handler) throws Exception {
        synchronized (this) {
            items.remove(handler.getName());
        }
        handler.close();
        provider.unsubscribe(handler.getName());
    }

}
