package com.soldanor.notify.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        final List<String> updates = new ArrayList<String>();
        CacheDataProvider provider = new CacheDataProvider();
        provider.setListener((ItemEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ItemEventListener.class }, (proxy, method, args) -> {
                if (method.getName().equals("update") && args[1] instanceof Map) {
                    updates.add(args[0] + " " + ((Map) args[1]).get("event") + " " + ((Map) args[1]).get("subscription"));
                }
                return null;
            }));
        provider.subscribe("dev1|status", false);
        provider.subscribe("dev2", false);

        provider.onEvent(new SubscriptionActivatedEvent("dev1", "sub9"));
        provider.onDeviceEvent(DeviceEventType.DEVICE_REGISTERED, "dev1", null);
        provider.unsubscribe("dev1|status");
        provider.onEvent(new SubscriptionActivatedEvent("dev1", "sub10"));

        assertEquals(1, updates.size());
        assertEquals("dev1|status SUBSCRIPTION_ACTIVATED sub9", updates.get(0));
    }
}
