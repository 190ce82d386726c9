/*
 * Drives MqttClient against a running broker through each protocol flow: accepted and refused
 * connects, wildcard subscribe, publish at QoS 0, 1 and 2, unsubscribe, keep-alive, disconnect,
 * resend of a stored in-flight publish, and reconnect with random backoff. Recorder turns each
 * listener callback into a queue entry, and its next method waits up to 5 s for the following
 * event and checks its type, so tests read the broker's answers in order. Each test gets a fresh
 * topic, and every client the helpers make is kept for teardown.
 */
package com.soldanor.mqtt_client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.ErrorType;
import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.internal.ClientStorage;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.persistence.PersistedPublish;
import com.soldanor.mqtt_client.persistence.PublishState;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client against a real broker (mosquitto) on 127.0.0.1, port from the system property
 * mqtt.test.port or the variable MQTT_TEST_PORT (default 18830).
 */
class MqttClientTest {

    /**
     * The system property wins over the environment variable, which wins over 18830.
     */
    static final String PORT = System.getProperty("mqtt.test.port",
            System.getenv().getOrDefault("MQTT_TEST_PORT", "18830"));

    /** Records what the client reports. */
    static final class Recorder implements ClientListener {
        /**
         * Acks, UNSUBACK filter lists and connection statuses share this one queue, so next checks
         * their relative order.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        /**
         * Messages the broker delivers to the client.
         */
        final BlockingQueue<Publish> messages = new LinkedBlockingQueue<>();
        /**
         * Publishes the client reports as completed.
         */
        final BlockingQueue<Publish> sent = new LinkedBlockingQueue<>();

        public void onReady() {}
        public void onConnAck(ConnAck ack) { events.add(ack); }
        public void onSubAck(SubAck ack, Subscription... subs) { events.add(ack); }
        /**
         * An UNSUBACK is recorded as the list of its filters, which is why tests await it as a
         * List.
         */
        public void onUnsubAck(UnsubAck ack, String... filters) { events.add(Arrays.asList(filters)); }
        public void onMessage(Publish publish) { messages.add(publish); }
        public void onPublishSent(Publish publish) { sent.add(publish); }
        public void onError(ConnectionStatus status) { events.add(status); }
        public void onClosed(ConnectionStatus status) { events.add(status); }
        public void close() {}

        <T> T next(Class<T> type) throws InterruptedException {
            // A timeout gives null, which fails the instance check with a message showing what
            // came instead.
            Object event = events.poll(5, TimeUnit.SECONDS);
            assertTrue(type.isInstance(event), "expected " + type.getSimpleName() + ", got " + event);
            return type.cast(event);
        }
    }

    private final List<MqttClient> clients = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test has its own topic under test/.
     */
    private final String topic = "test/" + UUID.randomUUID();

    @AfterEach
    void closeClients() {
        for (MqttClient client : clients) {
            client.connect();
        }
    }

    private MqttClient client(Recorder recorder, ConnectOptions options, String clientId) throws Exception {
        MqttClient client = new MqttClient(new BrokerAddress("tcp://127.0.0.1:" + PORT), clientId);
        // The client is listed before any connection attempt, so teardown reaches it even when the
        // connect fails.
        clients.add(client);
        // The recorder is set before handleFrame, the call after which the tests wait for the
        // CONNACK.
        client.handleConnectAck(recorder);
        client.handleFrame(options);
        return client;
    }

    private MqttClient connected(Recorder recorder) throws Exception {
        MqttClient client = client(recorder, new ConnectOptionsBuilder().build(), "c-" + UUID.randomUUID());
        // Fails unless the first event within 5 s is a CONNACK with ACCEPTED and the client then
        // reports itself connected.
        assertEquals(ConnAck.ReturnCode.ACCEPTED, recorder.next(ConnAck.class).getReturnCode());
        assertTrue(client.isConnected());
        return client;
    }

    private static Message message(String topic, String text, QoS qos) {
        // The text is encoded as UTF-8, matching how the tests decode received payloads.
        return new Message(topic, text.getBytes(StandardCharsets.UTF_8), qos, false);
    }

    @Test
    void connectIsAcknowledged() throws Exception {
        connected(new Recorder());
    }

    @Test
    void refusedConnectIsReported() throws Exception {
        Recorder recorder = new Recorder();
        // 3.1.1: an empty client id needs a clean session, else the broker rejects the identifier
        MqttClient client = client(recorder, new ConnectOptionsBuilder().setCleanSession(false).build(), "");
        assertEquals(ConnAck.ReturnCode.IDENTIFIER_REJECTED, recorder.next(ConnAck.class).getReturnCode());
        // The refusal arrives as a CONNACK followed by a connection status, after which the client
        // counts as closed.
        recorder.next(ConnectionStatus.class);
        assertTrue(client.isClosed());
    }

    @Test
    void subscribeWithWildcardReceivesPublish() throws Exception {
        Recorder recorder = new Recorder();
        MqttClient client = connected(recorder);
        // The + matches exactly one level, so topic/a/x, published next, matches, while topic/x or
        // topic/a/b/x would not.
        client.subscribe(new Subscription(topic + "/+/x", QoS.AT_LEAST_ONCE));
        // There is one return code per subscription; 1 is the QoS the broker granted.
        assertEquals(Arrays.asList(1), recorder.next(SubAck.class).getReturnCodes());

        // Published at QoS 0 by the same client that subscribed, so the broker delivers it back to
        // this client.
        client.publish(message(topic + "/a/x", "hello", QoS.AT_MOST_ONCE));
        Publish received = recorder.messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals(topic + "/a/x", received.getMessage().getTopicName());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), received.getMessage().getPayload());
    }

    @Test
    void publishAtEachQosCompletesItsFlow() throws Exception {
        Recorder recorder = new Recorder();
        MqttClient client = connected(recorder);
        // Granted at QoS 2, so each message comes back at the QoS it was published with.
        client.subscribe(new Subscription(topic + "/#", QoS.EXACTLY_ONCE));
        assertEquals(Arrays.asList(2), recorder.next(SubAck.class).getReturnCodes());
        final List<Publish> acknowledged = new ArrayList<>();
        PacketAcknowledger<Publish> ack = new PacketAcknowledger<Publish>() {
            @Override
            public void acknowledge(Publish publish) {
                acknowledged.add(publish);
            }
        };

        // For QoS 0, 1 and 2 in turn: publish with the acknowledger, then wait for the completion
        // report and the delivery, both carrying that QoS, with the payload naming it.
        for (QoS qos : QoS.values()) {
            client.publishWithAck(message(topic + "/" + qos, qos.name(), qos), ack);
            Publish sent = recorder.sent.poll(5, TimeUnit.SECONDS);
            assertNotNull(sent, qos + " not completed");
            assertEquals(qos, sent.getHeader().getQos());
            Publish received = recorder.messages.poll(5, TimeUnit.SECONDS);
            assertNotNull(received, qos + " not received");
            assertEquals(qos, received.getHeader().getQos());
            assertEquals(qos.name(), new String(received.getMessage().getPayload(), StandardCharsets.UTF_8));
        }
        // each flow ends once: no second completion or delivery, one acknowledger call per QoS 1/2 publish
        assertNull(recorder.sent.poll(300, TimeUnit.MILLISECONDS));
        assertNull(recorder.messages.poll(1, TimeUnit.MILLISECONDS));
        // Only the QoS 1 and QoS 2 publishes reached the acknowledger; the QoS 0 one did not.
        assertEquals(2, acknowledged.size());
    }

    @Test
    void unsubscribeStopsMessages() throws Exception {
        Recorder recorder = new Recorder();
        MqttClient client = connected(recorder);
        client.subscribe(new Subscription(topic + "/a", QoS.AT_MOST_ONCE));
        // Return code 0 means QoS 0 was granted for topic/a.
        assertEquals(Arrays.asList(0), recorder.next(SubAck.class).getReturnCodes());
        client.subscribe(new Subscription(topic + "/b", QoS.AT_LEAST_ONCE));
        recorder.next(SubAck.class);

        client.unsubscribe(topic + "/a");
        assertEquals(Arrays.asList(topic + "/a"), recorder.next(List.class));
        // The dropped message goes first: had the unsubscribe not taken effect, it would be the
        // first one polled and the topic check below would fail.
        client.publish(message(topic + "/a", "dropped", QoS.AT_LEAST_ONCE));
        client.publish(message(topic + "/b", "kept", QoS.AT_LEAST_ONCE));
        Publish received = recorder.messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals(topic + "/b", received.getMessage().getTopicName());
    }

    @Test
    void keepAlivePingsHoldAnIdleConnection() throws Exception {
        Recorder recorder = new Recorder();
        // A keep-alive of 1 s means the broker expects traffic from the client at least every
        // second.
        MqttClient client = client(recorder, new ConnectOptionsBuilder().setKeepAlive(1).build(), "c-" + UUID.randomUUID());
        recorder.next(ConnAck.class);
        // the broker drops a client silent for 1.5 keep-alive periods
        assertNull(recorder.events.poll(3500, TimeUnit.MILLISECONDS));
        assertTrue(client.isConnected());
    }

    @Test
    void disconnectClosesTheClient() throws Exception {
        Recorder recorder = new Recorder();
        MqttClient client = connected(recorder);
        client.disconnect();
        // A requested disconnect reports the status NONE rather than an error type.
        assertEquals(ErrorType.NONE, recorder.next(ConnectionStatus.class).getStatus());
        assertTrue(client.isClosed());
        assertFalse(client.isConnected());
    }

    @Test
    void storedInFlightPublishIsResentOnReconnect(@TempDir Path directory) throws Exception {
        Recorder subscriber = new Recorder();
        connected(subscriber).subscribe(new Subscription(topic, QoS.AT_LEAST_ONCE));
        subscriber.next(SubAck.class);
        // what a persistent session left: a QoS 1 publish sent, its PUBACK never received
        ClientStorage storage = new ClientStorage(directory);
        // Stored under the key left: packet id 7 at QoS 1, in state Sent.
        storage.save("left", new PersistedPublish(0, new Publish(7, message(topic, "again", QoS.AT_LEAST_ONCE)),
                PublishState.Sent));

        Recorder recorder = new Recorder();
        // The client reads the same storage and connects with cleanSession false, so the test can
        // check that it sends packet 7 again.
        MqttClient client = new MqttClient(new BrokerAddress("tcp://127.0.0.1:" + PORT), "c-" + UUID.randomUUID(), storage);
        clients.add(client);
        client.handleConnectAck(recorder);
        client.handleFrame(new ConnectOptionsBuilder().setCleanSession(false).build());

        // The completion of packet 7 shows the stored publish was sent again and answered, and the
        // subscriber then receives its payload.
        assertEquals(Integer.valueOf(7), recorder.sent.poll(5, TimeUnit.SECONDS).getPacketId());
        assertEquals("again", new String(subscriber.messages.poll(5, TimeUnit.SECONDS).getMessage().getPayload(),
                StandardCharsets.UTF_8));
        // Once completed, the publish no longer remains in storage.
        assertTrue(storage.loadAll().isEmpty());
    }

    @Test
    void lostConnectionIsRetriedWithRandomBackoff() throws Exception {
        final BlockingQueue<ConnAck> acks = new LinkedBlockingQueue<>();
        // Counts its attempts, which the test reads after the reconnect.
        RandomBackoff backoff = new RandomBackoff(200);
        Client harness = new Client(new BrokerAddress("tcp://127.0.0.1:" + PORT), new ConnectOptionsBuilder().build(), backoff,
                Executors.newCachedThreadPool());
        String label = "r-" + UUID.randomUUID() + "-";
        // Index 0 with the label names the connection label followed by 0, the client id that the
        // test's second client takes below.
        harness.requestPublish(0, new PacketCallback() {
            public void onConnected(MqttClient connection, ConnAck connAck) { acks.add(connAck); }
            public void onError(MqttClient connection, ConnectionStatus status) {}
            public void onPublishReceived(MqttClient connection, Publish publish) {}
            public void onPublish(Publish publish) {}
        }, label);
        try {
            assertNotNull(acks.poll(5, TimeUnit.SECONDS));
            // the broker drops the connection when another one takes its client id
            client(new Recorder(), new ConnectOptionsBuilder().build(), label + 0);
            // A second CONNACK on the same callback is the reconnection after the drop.
            assertEquals(ConnAck.ReturnCode.ACCEPTED, acks.poll(5, TimeUnit.SECONDS).getReturnCode());
            // A single backoff attempt came before that reconnect.
            assertEquals(1, backoff.attempts);
        } finally {
            // Closed even when an assertion fails.
            harness.close();
        }
    }
}
