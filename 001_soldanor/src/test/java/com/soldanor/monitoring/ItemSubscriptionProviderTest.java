package com.soldanor.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.n.SessionStatsMBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/** The monitoring data adapter publishes a named bean's values as the bean holds them. */
class ItemSubscriptionProviderTest {

    public interface LimitMBean extends SessionStatsMBean {
    }

    public static final class Limit implements LimitMBean {
        volatile boolean enabled = true;

        public String getName() { return "sessions"; }
        public String getDescription() { return "most sessions"; }
        public Integer getLimit() { return 100; }
        public Boolean isEnabled() { return enabled; }
    }

    static final class Updates implements ItemEventListener {
        final List<Object[]> smart = new ArrayList<Object[]>();

        public void update(String itemName, ItemEvent event, boolean isSnapshot) {}
        public void update(String itemName, OldItemEvent event, boolean isSnapshot) {}
        public void update(String itemName, Map event, boolean isSnapshot) {}
        public void update(String itemName, IndexedItemEvent event, boolean isSnapshot) {}
        public void smartUpdate(Object itemHandle, ItemEvent event, boolean isSnapshot) {}
        public void smartUpdate(Object itemHandle, OldItemEvent event, boolean isSnapshot) {}
        public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
            smart.add(new Object[] {itemHandle, event, isSnapshot});
        }
        public void smartUpdate(Object itemHandle, IndexedItemEvent event, boolean isSnapshot) {}
        public void endOfSnapshot(String itemName) {}
        public void smartEndOfSnapshot(Object itemHandle) {}
        public void clearSnapshot(String itemName) {}
        public void smartClearSnapshot(Object itemHandle) {}
        public void failure(Throwable cause) {}
    }

    @Test
    void namedBeanItemCarriesTheBeansCurrentValues() throws Exception {
        String name = "com.soldanor.test:type=Limit";
        Limit bean = new Limit();
        ManagementFactory.getPlatformMBeanServer().registerMBean(bean, new ObjectName(name));
        ItemSubscriptionProvider provider = new ItemSubscriptionProvider("MONITOR");
        Updates updates = new Updates();
        provider.setListener(updates);

        provider.subscribe(name, "handle", false);
        bean.enabled = false;
        provider.unsubscribe(name);
        provider.subscribe(name, "handle", false);

        assertEquals(2, updates.smart.size());
        assertEquals("handle", updates.smart.get(0)[0]);
        assertEquals(true, updates.smart.get(0)[2]);
        assertTrue(((Map) updates.smart.get(0)[1]).containsValue("true"));
        assertTrue(((Map) updates.smart.get(1)[1]).containsValue("false"));
    }
}
