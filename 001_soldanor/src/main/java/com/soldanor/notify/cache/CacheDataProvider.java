package com.soldanor.notify.cache;

import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.mpn.registry.DeviceEvent;
import com.soldanor.mpn.registry.DeviceEventType;
import com.soldanor.mpn.registry.MpnEvent;
import com.soldanor.mpn.registry.MpnListener;
import com.soldanor.mpn.registry.SubscriptionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The data adapter of the server's built-in cache adapter set: publishes the events of mobile
 * devices (MPN). An item is keyed by the device id before its first '|' (the whole name when it has
 * none); each event of a device is sent to the items of its key. A device that registers opens its
 * key, which expires unless an item subscribes within 60 seconds. The MPN registry hands it its
 * events as an MpnListener.
 */
public class CacheDataProvider implements DataProvider, MpnListener
{
    private final SubscriptionCache cache = new SubscriptionCache();
    private volatile ItemEventListener listener;

    public void init(Map params, File configDir)
    {
    }

    public void setListener(ItemEventListener listener)
    {
        this.listener = listener;
    }

    public void subscribe(String itemName, boolean needsIterator)
    {
        int sep = itemName.indexOf('|');
        cache.open(sep < 0 ? itemName : itemName.substring(0, sep)).attach(itemName);
    }

    public void unsubscribe(String itemName)
    {
        CacheEntry entry = cache.getByItem(itemName);
        if (entry != null)
        {
            entry.detach(itemName);
        }
    }

    public boolean isSnapshotAvailable(String itemName)
    {
        return false;
    }

    public void onEvent(MpnEvent event)
    {
        if (event instanceof SubscriptionEvent)
        {
            SubscriptionEvent subscriptionEvent = (SubscriptionEvent) event;
            onDeviceEvent(subscriptionEvent.eventType, subscriptionEvent.deviceId, subscriptionEvent.subscriptionId);
        }
        else if (event instanceof DeviceEvent && event.type == MpnEvent.Type.DISPOSED)
        {
            onDeviceEvent(DeviceEventType.DEVICE_SUSPENDED, ((DeviceEvent) event).deviceId, null);
        }
    }

    /** A registered device opens its key; any other event goes to the items of the device's key. */
    void onDeviceEvent(DeviceEventType type, String deviceId, String subscriptionId)
    {
        if (RegisteredDeviceOrdinals.ordinals[type.ordinal()] == 1)
        {
            cache.open(deviceId);
            return;
        }
        CacheEntry entry = cache.getByKey(deviceId);
        ItemEventListener current = listener;
        if (DeviceEventOrdinals.ordinals[type.ordinal()] == 0 || entry == null || current == null)
        {
            return;
        }
        String[] items;
        synchronized (entry)
        {
            items = ((Set<String>) CacheEntry.getKeys(entry)).toArray(new String[0]);
        }
        for (String item : items)
        {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("event", type.name());
            fields.put("device", deviceId);
            fields.put("subscription", subscriptionId);
            current.update(item, fields, false);
        }
    }
}
