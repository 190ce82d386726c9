/*
 * Checks the monitoring provider in two ways. First, an item named after a registered bean
 * delivers the bean's attribute values at each subscription. Second, on a running server with a
 * kernel extension configured, the sampled item is refreshed at each sample with the field the
 * extension's collector adds. Both tests record the provider's output through the Updates
 * listener, which keeps only smart map updates, the form the assertions read.
 */
package com.soldanor.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.kext.KextBrandExtension;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.kext.monitor.KextExtensibleEventsCollector;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.n.SessionStatsMBean;
import com.soldanor.registry.ProviderHub;
import com.soldanor.server.ServerMain;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The monitoring data adapter publishes a named bean's values as the bean holds them. */
class ItemSubscriptionProviderTest {

    /**
     * A standard MBean is found through an interface named after the class plus MBean, so Limit
     * must implement LimitMBean to be registered.
     */
    public interface LimitMBean extends SessionStatsMBean {
    }

    public static final class Limit implements LimitMBean {
        /**
         * The field is volatile, so the change the test makes between subscriptions is seen by
         * whatever thread reads the attribute.
         */
        volatile boolean enabled = true;

        public String getName() { return "sessions"; }
        public String getDescription() { return "most sessions"; }
        public Integer getLimit() { return 100; }
        public Boolean isEnabled() { return enabled; }
    }

    /** An extension whose monitor factory adds its bean's sample count to the sampled item. */
    public static class Extension implements KextBrandExtension {
        /**
         * These hooks are left empty or return null; the test relies on the monitor factory.
         */
        public void init(Map<String, String> parameters, KextLogger logger) {}
        public KextMBeanFactory getMBeanFactory() { return null; }
        public KextProviderConfHelper getProviderConfHelper(File file, KextLogger logger) { return null; }
        public KextMonitorFactory getMonitorFactory() {
            return new KextMonitorFactory() {
                public KextMonitorInternalBean createMonitorInternalBean() {
                    return new KextMonitorInternalBean() {};
                }
                public KextExtensibleEventsCollector createEventsCollector(String name, ItemEventListener listener, Object context) {
                    return new KextExtensibleEventsCollector(name, listener, context) {
                        public void fillEvent(HashMap<String, String> fields, KextMonitorInternalBean event) {
                            // The sample count is written as a string, so two consecutive updates
                            // of the sampled item differ by one in this field.
                            fields.put("KEXT_SAMPLES", String.valueOf(event.getSampleCount()));
                        }
                    };
                }
            };
        }
    }

    static final class Updates implements ItemEventListener {
        /**
         * The list is synchronized because in the server test the updates arrive on other threads
         * while the test polls its size.
         */
        final List<Object[]> smart = java.util.Collections.synchronizedList(new ArrayList<Object[]>());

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
        // The bean is registered on the platform server, and the provider receives only its object
        // name through the subscription.
        ManagementFactory.getPlatformMBeanServer().registerMBean(bean, new ObjectName(name));
        ItemSubscriptionProvider provider = new ItemSubscriptionProvider("MONITOR");
        Updates updates = new Updates();
        provider.setListener(updates);

        // Each subscribe answers at once with a snapshot update that carries the handle and
        // isSnapshot true.
        provider.subscribe(name, "handle", false);
        bean.enabled = false;
        provider.unsubscribe(name);
        // The attribute change shows up only in the second snapshot, so the values are read at
        // subscription time.
        provider.subscribe(name, "handle", false);

        assertEquals(2, updates.smart.size());
        assertEquals("handle", updates.smart.get(0)[0]);
        assertEquals(true, updates.smart.get(0)[2]);
        assertTrue(((Map) updates.smart.get(0)[1]).containsValue("true"));
        // Attribute values arrive as strings, so the Boolean shows as the text true, then false.
        assertTrue(((Map) updates.smart.get(1)[1]).containsValue("false"));
    }

    @TempDir
    Path dir;

    @Test
    void sampledItemIsUpdatedAtEachSampleWithTheExtensionsMonitorBean() throws Exception {
        // Port 0 lets the server take a free port, and the kernel_extension element added before
        // the closing tag loads Extension.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>")
            .replace("</soldanor_server>", "<kernel_extension class=\"" + Extension.class.getName()
                + "\"/></soldanor_server>"));
        Files.createDirectories(dir.resolve("adapters"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"));
        ServerMain server = ServerMain.start(dir.resolve("server.xml").toFile());
        Updates updates = new Updates();
        try {
            ItemSubscriptionProvider provider = new ItemSubscriptionProvider("MONITOR");
            provider.setListener(updates);
            // the item names come out empty (their string table was left empty): "" is the sampled item
            provider.subscribe("", "handle", false);
            // Waits up to 10 seconds, checking every 100 ms, for two samples.
            long end = System.currentTimeMillis() + 10000;
            while (updates.smart.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        } finally {
            server.close();
            // Clears the static kernel and provider factory so they do not carry over into later
            // tests in the same JVM.
            ProviderHub.kernel = ProviderHub.providerFactory = null;
        }
        assertTrue(updates.smart.size() >= 2, "updates " + updates.smart.size());
        long first = Long.parseLong((String) ((Map) updates.smart.get(0)[1]).get("KEXT_SAMPLES"));
        // Consecutive updates must come from consecutive samples: if the first carries 5, the
        // second carries 6.
        assertEquals(first + 1, Long.parseLong((String) ((Map) updates.smart.get(1)[1]).get("KEXT_SAMPLES")));
        assertEquals("handle", updates.smart.get(1)[0]);
    }
}
