package com.soldanor.mpn.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.soldanor.dispatch.PrefixedName;

/**
 * Hands each update of an item to the MPN subscriptions listening to it. The data side publishes
 * the updates here; its source, once set, hears when an item gains its first listener (to
 * subscribe it from the data adapter) and when it loses its last one.
 */
public class EventHub {

    /** Receives the updates of the items it listens to. */
    public interface ItemListener {
        void onUpdate(String item, Map<String, String> values);
    }

    /** Subscribes and unsubscribes items from their data adapter (adapter set as prefix). */
    public interface ItemSource {
        void subscribe(PrefixedName adapter, String item);

        void unsubscribe(PrefixedName adapter, String item);
    }

    private final Map<List<String>, List<ItemListener>> listeners = new HashMap<List<String>, List<ItemListener>>();

    private volatile ItemSource source;

    public void setSource(ItemSource source) {
        this.source = source;
    }

    public void addListener(String adapterSet, String dataAdapter, String item, ItemListener l) {
        boolean first;
        synchronized (listeners) {
            List<ItemListener> lrs = listeners.get(key(adapterSet, dataAdapter, item));
            first = lrs == null;
            if (first) {
                lrs = new ArrayList<ItemListener>();
                listeners.put(key(adapterSet, dataAdapter, item), lrs);
            }
            lrs.add(l);
        }
        ItemSource s = source;
        if (first && s != null) {
            s.subscribe(PrefixedName.of(adapterSet, dataAdapter), item);
        }
    }

    public void removeListener(String adapterSet, String dataAdapter, String item, ItemListener l) {
        boolean last;
        synchronized (listeners) {
            List<ItemListener> lrs = listeners.get(key(adapterSet, dataAdapter, item));
            if (lrs == null || !lrs.remove(l)) {
                return;
            }
            last = lrs.isEmpty();
            if (last) {
                listeners.remove(key(adapterSet, dataAdapter, item));
            }
        }
        ItemSource s = source;
        if (last && s != null) {
            s.unsubscribe(PrefixedName.of(adapterSet, dataAdapter), item);
        }
    }

    /** Called by the data side with the field values of an update of the item. */
    public void publish(String adapterSet, String dataAdapter, String item, Map<String, String> values) {
        List<ItemListener> lrs;
        synchronized (listeners) {
            lrs = listeners.get(key(adapterSet, dataAdapter, item));
            if (lrs == null) {
                return;
            }
            lrs = new ArrayList<ItemListener>(lrs);
        }
        for (ItemListener l : lrs) {
            l.onUpdate(item, values);
        }
    }

    private static List<String> key(String adapterSet, String dataAdapter, String item) {
        List<String> k = new ArrayList<String>(3);
        k.add(adapterSet);
        k.add(dataAdapter);
        k.add(item);
        return k;
    }
}
