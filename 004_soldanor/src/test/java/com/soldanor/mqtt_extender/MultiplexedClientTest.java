/*
 * Runs the extension's multiplexed MQTT client against a local mosquitto broker and its command
 * line tools, checking delivery in both directions at QoS 2. The client's work is scheduled
 * through a multiplexer that runs every task on one thread and records the source each task came
 * with. A recorder queues the acknowledgements, messages and errors the client reports, so each
 * test can wait for them in order. Retained messages published during a test are cleared at its
 * end.
 */
package com.soldanor.mqtt_extender;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.kext.KextMultiplexer;
import com.soldanor.mqtt_client.ConnectOptionsBuilder;
import com.soldanor.mqtt_client.BrokerAddress;
import com.soldanor.mqtt_client.MqttClient;
import com.soldanor.mqtt_client.SharedState;
import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The extension's MQTT clients, run on its multiplexer, against mosquitto on 127.0.0.1
 * (port from MQTT_TEST_PORT, default 18830) and its command line clients.
 */
class MultiplexedClientTest {

    /**
     * Read from the environment so the broker can run on another port.
     */
    static final String PORT = System.getenv().getOrDefault("MQTT_TEST_PORT", "18830");

    /** Runs all tasks on one thread and records the sources they were given with. */
    static final class SerialMultiplexer implements KextMultiplexer<StatusListener> {
        final ExecutorService thread = Executors.newSingleThreadExecutor();
        /**
         * A concurrent set, since execute may be called from any thread.
         */
        final Set<StatusListener> sources = ConcurrentHashMap.newKeySet();

        @Override
        public void execute(StatusListener source, Runnable task) {
            // The source is recorded before the task is queued, so it is in the set by the time
            // the task runs.
            sources.add(source);
            thread.execute(task);
        }
    }

    /**
     * Queues ConnAck, SubAck, received and sent Publish packets and error statuses in arrival
     * order; ready, UNSUBACK and close events are not recorded.
     */
    static final class Recorder implements ClientListener {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void onReady() {}
        public void onConnAck(ConnAck ack) { events.add(ack); }
        public void onSubAck(SubAck ack, Subscription... subs) { events.add(ack); }
        public void onUnsubAck(UnsubAck ack, String... filters) {}
        public void onMessage(Publish publish) { events.add(publish); }
        public void onPublishSent(Publish publish) { events.add(publish); }
        public void onError(ConnectionStatus status) { events.add(status); }
        public void onClosed(ConnectionStatus status) {}
        public void close() {}

        <T> T next(Class<T> type) throws InterruptedException {
            // A timed-out poll returns null, which fails isInstance and names the type that was
            // expected.
            Object event = events.poll(5, TimeUnit.SECONDS);
            assertTrue(type.isInstance(event), "expected " + type.getSimpleName() + ", got " + event);
            return type.cast(event);
        }
    }

    private final SerialMultiplexer multiplexer = new SerialMultiplexer();
    private final Recorder recorder = new Recorder();
    private final String topic = "ext/" + UUID.randomUUID();
    private MqttClient client;

    @AfterEach
    void close() {
        client.connect();
        multiplexer.thread.shutdown();
    }

    private void connect() throws Exception {
        MultiplexedClient context = new MultiplexedClient(multiplexer, 1, 1, 1);
        // A random client id keeps this client's session apart from any other on the broker.
        client = new MqttClient(new BrokerAddress("tcp://127.0.0.1:" + PORT), "ext-" + UUID.randomUUID(), context,
                SharedState.defaultBufferProvider());
        // The recorder is registered before the connect options are handed over, so it is in place
        // for the ConnAck the next line waits for.
        client.handleConnectAck(recorder);
        client.handleFrame(new ConnectOptionsBuilder().build());
        assertEquals(ConnAck.ReturnCode.ACCEPTED, recorder.next(ConnAck.class).getReturnCode());
    }

    private static String run(String... command) throws Exception {
        // Error output is merged into standard output and returned trimmed. Only the exit within
        // 10 seconds is checked, not the exit value.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        assertTrue(process.waitFor(10, TimeUnit.SECONDS), String.join(" ", command));
        try (InputStream in = process.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    @Test
    void messagePublishedWithMosquittoPubReachesTheSubscriber() throws Exception {
        connect();
        // Subscribes at QoS 2 to every topic below the test's own.
        client.subscribe(new Subscription(topic + "/#", QoS.EXACTLY_ONCE));
        recorder.next(SubAck.class);

        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic + "/a", "-m", "hello", "-q", "2", "-r");
        Publish received = recorder.next(Publish.class);
        assertEquals(topic + "/a", received.getMessage().getTopicName());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), received.getMessage().getPayload());
        // The broker delivers at the lower of the publish and subscription QoS, and both are 2
        // here.
        assertEquals(QoS.EXACTLY_ONCE, received.getHeader().getQos());
        // the client's packets were written by tasks the extension's multiplexer ran, under its one listener
        assertEquals(1, multiplexer.sources.size());
        // Clears the retained message so it does not outlive the test.
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic + "/a", "-n", "-r");
    }

    @Test
    void messagePublishedByTheClientReachesMosquittoSub() throws Exception {
        // Started first. -C 1 makes it exit after one message, -W 10 after 10 seconds at most, and
        // -v prints the topic and payload separated by a space.
        Process sub = new ProcessBuilder("mosquitto_sub", "-h", "127.0.0.1", "-p", PORT, "-t", topic, "-q", "2",
                "-C", "1", "-W", "10", "-v").start();
        connect();
        // retained, so that mosquitto_sub gets it whether it subscribed before or after
        client.publish(new Message(topic, "hi".getBytes(StandardCharsets.UTF_8), QoS.EXACTLY_ONCE, true));
        Publish sent = recorder.next(Publish.class); // QoS 2 completes on PUBCOMP
        // A QoS 2 publish must have been given a packet id.
        assertNotNull(sent.getPacketId());
        assertTrue(sub.waitFor(10, TimeUnit.SECONDS));
        // The output is the topic, a space and the payload, as -v prints it.
        assertEquals(topic + " hi", new String(sub.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        run("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-t", topic, "-n", "-r");
    }
}
