/*
 * Checks two things. First, a device event reaches only subscribed items of that device, captured
 * as ItemEventListener.update calls through a dynamic proxy. Second, a SubscriptionCache entry
 * stays mapped under its key when one item attaches while the last one detaches; holding the
 * cache's monitor lines up the two competing threads.
 */
package com.soldanor.notify.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.mpn.registry.DeviceEventType;
import com.soldanor.mpn.registry.SubscriptionActivatedEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class CacheDataProviderTest {

    @Test
    void sendsADeviceEventToTheItemsOfTheDeviceOnly() {
        // The proxy records only update calls whose second argument is a Map, as "item event
        // subscription"; every other call returns null.
        final List<String> updates = new ArrayList<String>();
        CacheDataProvider provider = new CacheDataProvider();
        provider.setListener((ItemEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ItemEventListener.class }, (proxy, method, args) -> {
                if (method.getName().equals("update") && args[1] instanceof Map) {
                    updates.add(args[0] + " " + ((Map) args[1]).get("event") + " " + ((Map) args[1]).get("subscription"));
                }
                return null;
            }));
        // "dev1|status" is an item of device dev1, while "dev2" belongs to another device and must
        // receive nothing.
        provider.subscribe("dev1|status", false);
        provider.subscribe("dev2", false);

        provider.onEvent(new SubscriptionActivatedEvent("dev1", "sub9"));
        // A DEVICE_REGISTERED event adds no update, since only one update is counted at the end.
        provider.onDeviceEvent(DeviceEventType.DEVICE_REGISTERED, "dev1", null);
        provider.unsubscribe("dev1|status");
        // After the unsubscribe, dev1 has no item left, so the sub10 event produces no update.
        provider.onEvent(new SubscriptionActivatedEvent("dev1", "sub10"));

        assertEquals(1, updates.size());
        assertEquals("dev1|status SUBSCRIPTION_ACTIVATED sub9", updates.get(0));
    }

    @Test
    void theKeyStaysWhenAnItemAttachesAsTheLastOneDetaches() throws Exception {
        SubscriptionCache cache = new SubscriptionCache();
        CacheEntry entry = cache.open("dev1");
        entry.attach("dev1|a");
        Thread detach = new Thread(() -> entry.detach("dev1|a"));
        Thread attach = new Thread(() -> entry.attach("dev1|b"));
        // With the cache's monitor held here, both threads block before changing the entry;
        // waitBlocked makes sure detach is waiting before attach starts.
        synchronized (cache) {
            // each runs up to the cache's lock, held here
            detach.start();
            waitBlocked(detach);
            attach.start();
            waitBlocked(attach);
        }
        detach.join();
        attach.join();
        // Once both threads are done, the key must still map to the very same entry.
        assertSame(entry, cache.getByKey("dev1"));
    }

    private static void waitBlocked(Thread thread) throws InterruptedException {
        // Polls every millisecond until the thread is waiting to enter a monitor.
        while (thread.getState() != Thread.State.BLOCKED) {
            Thread.sleep(1);
        }
    }
}
