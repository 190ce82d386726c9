/*
 * Tests the extension's data adapter, its shared broker connections and its statistics. Most tests
 * load the extension through ProviderHub with two connections to the same local mosquitto, one
 * using a user name the test hook refuses. They then take the adapter's manager and subscribe
 * items on random topics. Messages are published with the mosquitto_pub command and arrive as
 * listener calls recorded in a queue. The remaining tests drive StatsCollector directly: its
 * subscriber bookkeeping, its sampler thread's stop and restart, and the maximum rates the JMX
 * connector reports.
 */
package com.soldanor.mqtt_extender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_extender.jmx.MqttConnector;
import com.soldanor.mqtt_extender.jmx.MqttExtenderMonitor;
import com.soldanor.mqtt_extender.math.StatsCollector;
import com.soldanor.registry.ProviderHub;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttHook;
import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.MqttSubscription;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The extension's data adapter and its broker connections against mosquitto on 127.0.0.1 (port from
 * MQTT_TEST_PORT, default 18830).
 */
class MqttExtenderDataAdapterTest {

    /**
     * Shares the port setting with the client test, so both run against the same broker.
     */
    static final String PORT = MultiplexedClientTest.PORT;

    /** Refuses the connects of the user name "refused". */
    public static class Hook implements MqttHook {
        /**
         * Only the user name from the connect options is checked; session, user and broker name
         * are ignored.
         */
        public boolean canConnect(String sessionId, String user, String brokerName, MqttConnectOptions options) {
            return !"refused".equals(options.getUsername());
        }

        public boolean canSubscribe(String sessionId, String user, String brokerName, MqttSubscription subscription) {
            return true;
        }

        public boolean canPublish(String sessionId, String user, String brokerName, MqttMessage message) {
            return true;
        }
    }

    private final BlockingQueue<Object[]> updates = new LinkedBlockingQueue<>();
    /**
     * Every call on the listener, whatever its method, queues its argument array. An update is
     * therefore read as the item name at index 0 and the field map at index 1.
     */
    private final ItemEventListener listener = (ItemEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { ItemEventListener.class }, (proxy, method, args) -> updates.add(args));
    /**
     * A random topic keeps retained messages from other runs off this test's subscriptions.
     */
    private final String topic = "ext/" + UUID.randomUUID();
    private MqttExtenderManager manager;
    private BrokerConnection connection;

    private void init() throws Exception {
        // the broker connections and the hook come from the extension's configuration, loaded as the start does
        ProviderHub.loadExtension(MqttExtenderBrandExtension.class.getName(), Map.of("connection.local.address",
            "tcp://127.0.0.1:" + PORT, "connection.other.address", "tcp://127.0.0.1:" + PORT,
            "connection.other.username", "refused", "hook", Hook.class.getName()), getClass().getClassLoader());
        // The adapter gets no parameters of its own; the connections its manager offers are the
        // ones the extension was loaded with.
        MqttExtenderDataAdapter adapter = new MqttExtenderDataAdapter();
        adapter.init(Map.of(), null);
        adapter.setListener(listener);
        manager = MqttExtenderDataAdapter.getManager(adapter);
    }

    @AfterEach
    void close() {
        // Static state of the extension and the hub is reset so each test loads it afresh. An item
        // still subscribed is then dropped from its connection.
        MqttExtenderBrandExtension.mbeanAgent = null;
        ProviderHub.kernel = ProviderHub.providerFactory = null;
        if (connection != null) {
            connection.unsubscribe("item");
        }
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        // waitFor must return true before exitValue is read, since exitValue throws on a process
        // still running. A nonzero exit fails the test with the command line as the message.
        assertTrue(process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0, String.join(" ", command));
    }

    @Test
    void connectionsAreSharedPerBrokerAndClientIdAndRefusedForUnknownBrokersAndByTheHook() throws Exception {
        init();
        connection = manager.connect("local", "c1", null, listener);
        connection.subscribe("item", topic, QoS.AT_MOST_ONCE);
        // The same broker and client id give back the very same connection, while a new client id
        // gets its own.
        assertSame(connection, manager.connect("local", "c1", null, listener));
        BrokerConnection second = manager.connect("local", "c2", null, listener);
        assertNotSame(connection, second);
        // The second connection subscribes and unsubscribes item2 on its own.
        second.subscribe("item2", topic, QoS.AT_MOST_ONCE);
        second.unsubscribe("item2");
        // An unknown broker name is refused with a message naming it. The broker "other" is
        // refused because its user name is the one the hook rejects.
        assertTrue(assertThrows(SubscriptionException.class, () -> manager.connect("nowhere", "c1", null, listener))
            .getMessage().contains("nowhere"));
        assertTrue(assertThrows(SubscriptionException.class, () -> manager.connect("other", "c1", null, listener))
            .getMessage().contains("refused by the hook"));
    }

    @Test
    void aMessagePublishedWithMosquittoPubReachesTheItemAsAnUpdateAndIsCounted() throws Exception {
        init();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // MBeans are registered under the domain mqtt.test, which the query below looks up.
        ProviderHub.startMBeans(server, "mqtt.test");
        // The monitor is a shared instance, so its count is taken first and only the increase is
        // checked.
        long downstream = MqttExtenderMonitor.getInstance().getCumulDownstreamMessages();
        // retained, so that the subscription gets it whenever it reaches the broker
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic + "/a", "-m", "hello", "-q", "1", "-r");
        // A random client id gives this test a connection of its own.
        connection = manager.connect("local", "c-" + UUID.randomUUID(), null, listener);
        // The single-level wildcard + matches the published topic ending in /a.
        connection.subscribe("item", topic + "/+", QoS.AT_LEAST_ONCE);
        Object[] update = updates.poll(10, TimeUnit.SECONDS);
        assertEquals("item", update[0]);
        // Every field arrives as a string, QoS and retain flag included.
        assertEquals(Map.of("topic", topic + "/a", "payload", "hello", "qos", "1", "retain", "true"), update[1]);
        assertEquals(downstream + 1, MqttExtenderMonitor.getInstance().getCumulDownstreamMessages());
        // the connection's MBean, attached through the agent the server gives the MBean factory
        ObjectName bean = server.queryNames(new ObjectName("mqtt.test:*"), null).iterator().next();
        // The per-connection MBean counts only this connection's one message, unlike the shared
        // cumulative monitor.
        assertEquals(1L, server.getAttribute(bean, "CumulDownstreamMessages"));
        connection.unsubscribe("item");
        // Cleared so the after-each step does not unsubscribe a second time.
        connection = null;
        // An empty retained message (-n -r) clears the retained one from the broker.
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic + "/a", "-n", "-r");
    }

    @Test
    void anItemKeepsItsUpdatesWhenAnotherOneOnItsTopicFilterUnsubscribes() throws Exception {
        init();
        // Retained, so item receives it as soon as it subscribes.
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic, "-m", "first", "-q", "1", "-r");
        connection = manager.connect("local", "c-" + UUID.randomUUID(), null, listener);
        connection.subscribe("item", topic, QoS.AT_LEAST_ONCE);
        assertEquals("item", updates.poll(10, TimeUnit.SECONDS)[0]);
        // Clearing the retained message now keeps it from being delivered again when item2
        // subscribes.
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic, "-n", "-r");
        // item2 shares item's topic filter and leaves at once, and item must still get later
        // messages.
        connection.subscribe("item2", topic, QoS.AT_LEAST_ONCE);
        connection.unsubscribe("item2");
        // Not retained, so only a live subscription receives it.
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic, "-m", "second", "-q", "1");
        Object[] update;
        // Updates other than "second" are skipped. If none arrives within 10 seconds, update is
        // null and the next line fails with a NullPointerException.
        do {
            update = updates.poll(10, TimeUnit.SECONDS);
        } while (update != null && !"second".equals(((Map<?, ?>) update[1]).get("payload")));
        assertEquals("item", update[0]);
    }

    @Test
    void aFeedKeepsItsOtherSubscribersWhenOneOfThemUnsubscribes() {
        StatsCollector statistics = new StatsCollector("feeds");
        // Two subscribers join the same feed, with true on the first onSubscribe and false on the
        // second. After a leaves and one onUnsubscribe runs, b alone must remain.
        statistics.onSubscribe("feed", true);
        statistics.addSubscriber("feed", "a");
        statistics.onSubscribe("feed", false);
        statistics.addSubscriber("feed", "b");
        statistics.removeSubscriber("feed", "a");
        statistics.onUnsubscribe("feed");
        assertEquals(List.of("b"), statistics.getAllSubscribers());
    }

    private static boolean threadAlive(String name) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive());
    }

    @Test
    void aStoppedCollectorEndsItsSamplerThreadAndSamplesAgainWhenStartedAgain() throws Exception {
        // A unique name keeps sampler threads of other collectors from matching; the test expects
        // the collector's thread to carry this name.
        String name = "rates-" + UUID.randomUUID();
        StatsCollector statistics = new StatsCollector(new StatsCollector("root"), name, 10);
        statistics.start();
        Thread.sleep(50);
        assertTrue(threadAlive(name));
        statistics.stop();
        // Allows up to 100 waits of 100 ms, 10 seconds in all, for the thread to end.
        for (int i = 0; i < 100 && threadAlive(name); i++) {
            Thread.sleep(100);
        }
        assertFalse(threadAlive(name));
        // Restarting must sample again: one recorded send has to raise the mean rate within about
        // a second.
        statistics.start();
        statistics.recordSent();
        for (int i = 0; i < 100 && statistics.getSentRateMean() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(statistics.getSentRateMean() > 0);
        statistics.stop();
    }

    @Test
    void theMaximumFrequenciesAreTheHighestSampledRates() throws Exception {
        StatsCollector statistics = new StatsCollector(new StatsCollector("root"), "rates", 500);
        MqttConnector mbean = new MqttConnector(statistics, "rates");
        statistics.start();
        statistics.recordSent();
        statistics.recordReceived();
        // Waits up to 1000 times 5 ms for both frequencies to turn nonzero, which needs at least
        // one sample.
        for (int i = 0; i < 1000 && (mbean.getUpstreamMessageFrequency() == 0 || mbean.getDownstreamMessageFrequency() == 0); i++) {
            Thread.sleep(5);
        }
        // Stopping first keeps another sample from changing the values between the two reads.
        statistics.stop();
        // one sample so far: its rates are the means and the maximums
        assertEquals(mbean.getUpstreamMessageFrequency(), mbean.getMaxUpstreamMessageFrequency());
        assertEquals(mbean.getDownstreamMessageFrequency(), mbean.getMaxDownstreamMessageFrequency());
    }
}
