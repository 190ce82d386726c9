/*
 * Starts the server from conf/server.xml with the port set to 0, after registering a standard
 * MBean on the platform MBean server. It then subscribes a MERGE sender to the bean's ObjectName
 * through the adapter BindingRegistry finds, and polls until a value arrives. Values reach the
 * sender without the test pushing them.
 */
package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.binding.registry.BindingRegistry;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.g.cache.Subscription;
import com.soldanor.n.SessionStatsMBean;
import com.soldanor.server.ServerMain;
import com.soldanor.session.OutgoingUpdate;
import com.soldanor.util.SafeString;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the started server, a session's subscription to an item of the monitoring data adapter gets its values. */
class StartedServerFlowTest {

    /**
     * JMX takes Limit as a standard MBean because it implements an interface named after it plus
     * "MBean"; the interface must be public for that.
     */
    public interface LimitMBean extends SessionStatsMBean {
    }

    public static final class Limit implements LimitMBean {
        public String getName() { return "sessions"; }
        public String getDescription() { return "most sessions"; }
        public Integer getLimit() { return 100; }
        public Boolean isEnabled() { return true; }
    }

    @TempDir
    Path dir;

    @Test
    void monitoringItemReachesTheSubscribedSession() throws Exception {
        // The test opens no socket to the server, so any port will do; 0 lets the system choose
        // one.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(dir.resolve("adapters"));
        String item = "com.soldanor.test:type=FlowLimit";
        // The bean is registered before the server starts, so it is already there when the
        // subscription below asks for it.
        ManagementFactory.getPlatformMBeanServer().registerMBean(new Limit(), new ObjectName(item));
        ServerMain server = ServerMain.start(dir.resolve("server.xml").toFile());
        try {
            PrefixedName adapter = BindingRegistry.getInstance().find("", "");
            assertNotNull(adapter, "the monitoring data adapter takes subscriptions once the server runs");
            // One field and one item, the bean's ObjectName, with buffer size 0 in MERGE mode.
            Subscription sub = new Subscription(1, "", SafeString.of("MERGE"), SafeString.of(""),
                new String[] {""}, SafeString.of(item), new String[] {item}, new int[] {0},
                new long[] {0}, null, adapter);
            new ItemGroup(1, null).addSubscription(sub);
            ItemStats sender = sub.buildItemStats()[0];
            ItemRegistry.getInstance().subscribe(sender.getState().getKey(), sender);
            // Values arrive asynchronously, so the loop polls every 20 ms for up to 5 s; the
            // assertTrue after it fails if none came in time.
            long end = System.currentTimeMillis() + 5000;
            while (!sender.isDispatchable() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(sender.isDispatchable());
            OutgoingUpdate update = new OutgoingUpdate();
            sender.prepare(update);
            sender.onDispatched(true);
            // the bean's fields are named by the monitoring adapter's (empty) string table: the last one stands
            assertEquals("[true]", update.values.toString());
            // Unsubscribing before the server closes lets the adapter drop the item while it is
            // still running.
            ItemRegistry.getInstance().unsubscribe(sender.getState().getKey(), sender);
        } finally {
            server.close();
        }
    }
}
