/*
 * Runs the publishing Client program in a child JVM against the test broker and checks that each
 * line written to its standard input reaches a subscriber before the process exits. The subscriber
 * gets its CONNACK and SUBACK before the program starts, so nothing published is missed, and the
 * queue then yields the payloads in order.
 */
package com.soldanor.mqtt_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The publishing {@link Client} program against mosquitto on 127.0.0.1 (port from MQTT_TEST_PORT,
 * default 18830).
 */
class ClientTest {

    static final String PORT = System.getenv().getOrDefault("MQTT_TEST_PORT", "18830");

    @Test
    void everyLineReadIsPublishedBeforeTheProgramEnds() throws Exception {
        // A random topic keeps runs on a shared broker from seeing each other's messages.
        String topic = "test/" + UUID.randomUUID();
        // Holds the CONNACK, the SUBACK and each payload as a UTF-8 string in arrival order, so
        // successive polls read them in sequence.
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        MqttClient subscriber = new MqttClient(new BrokerAddress("tcp://127.0.0.1:" + PORT), "s-" + UUID.randomUUID());
        subscriber.handleConnectAck(new NoOpPacketListener() {
            @Override
            public void onConnAck(ConnAck ack) {
                received.add(ack);
            }

            @Override
            public void onSubAck(SubAck ack, Subscription... subscriptions) {
                received.add(ack);
            }

            @Override
            public void onMessage(Publish publish) {
                received.add(new String(publish.getMessage().getPayload(), StandardCharsets.UTF_8));
            }
        });
        subscriber.handleFrame(new ConnectOptionsBuilder().build());
        assertTrue(received.poll(5, TimeUnit.SECONDS) instanceof ConnAck);
        subscriber.subscribe(new Subscription(topic, QoS.AT_LEAST_ONCE));
        assertTrue(received.poll(5, TimeUnit.SECONDS) instanceof SubAck);

        // Uses the same java binary and class path as the test, with the broker address and 1 as
        // arguments; the program's error output goes to the test's own.
        Process client = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Client.class.getName(), "tcp://127.0.0.1:" + PORT, "1")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the program prints that its connection was acknowledged, before any input
        // is written.
        assertTrue(output.readLine().startsWith("1 connections acknowledged"));
        // the lines come once the connection is acknowledged, the last right before the input ends
        try (Writer input = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8)) {
            // Each line is a topic, a space and the payload; closing the writer ends the program's
            // input.
            input.write(topic + " first\n" + topic + " last\n");
        }
        assertTrue(client.waitFor(20, TimeUnit.SECONDS));
        // The subscription is QoS 1, and the payloads must arrive as first, then last.
        assertEquals("first", received.poll(5, TimeUnit.SECONDS));
        assertEquals("last", received.poll(5, TimeUnit.SECONDS));
        subscriber.connect();
    }
}
