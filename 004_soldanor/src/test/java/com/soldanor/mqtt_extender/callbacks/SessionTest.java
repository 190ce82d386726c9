/*
 * Runs a Session against a local mosquitto broker and checks the JSON text it hands to the client.
 * Each test opens a session through open, which waits until the ClientRegistry holds the client
 * id. It then reads responses through next and feeds client packets through answer, and the
 * AfterEach method closes the session. Inbound Publish packets, JSON responses and close reports
 * collect in three blocking queues, which the tests poll with timeouts. A random topic per test
 * instance keeps runs from receiving each other's messages.
 */
package com.soldanor.mqtt_extender.callbacks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mqtt_client.ConnectOptions;
import com.soldanor.mqtt_client.ConnectOptionsBuilder;
import com.soldanor.mqtt_client.BrokerAddress;
import com.soldanor.mqtt_client.Registry;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_extender.json.packet.JPubComp;
import com.soldanor.mqtt_extender.json.packet.JPubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRel;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacket;
import com.soldanor.mqtt_extender.session.UnsubscribeRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A client's session with mosquitto on 127.0.0.1 (port from MQTT_TEST_PORT, default 18830).
 */
class SessionTest {

    static final String PORT = System.getenv().getOrDefault("MQTT_TEST_PORT", "18830");
    static final String BROKER = "tcp://127.0.0.1:" + PORT;

    final BlockingQueue<Publish> messages = new LinkedBlockingQueue<>();
    final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
    final BlockingQueue<String> closed = new LinkedBlockingQueue<>();
    final ClientRegistry registry = new ClientRegistry();
    final String topic = "ext/" + UUID.randomUUID();
    final ConnectOptions options = new ConnectOptionsBuilder().build();
    /**
     * Set by open so that the AfterEach method can close whatever a test opened.
     */
    Session session;

    Session open(boolean relayMode) throws Exception {
        // The close listener joins session id, broker address and reason with spaces, the format
        // the relay test compares against.
        session = new Session("S1", new BrokerAddress(BROKER), "c-" + UUID.randomUUID(), options, relayMode,
                Registry.defaultExecutionContext(), registry, (sessionId, address, reason) -> closed.add(sessionId + ' ' + address + ' ' + reason),
                messages::add, responses::add);
        session.open();
        // Registration happens asynchronously; this polls at most 50 times at 100 ms, about 5
        // seconds.
        for (int i = 0; i < 50 && !registry.containsKey(session.getClientId()); i++) {
            Thread.sleep(100);
        }
        assertTrue(registry.containsKey(session.getClientId()));
        return session;
    }

    String next() throws InterruptedException {
        // poll returns null on timeout, so a missing response fails the assertion instead of
        // hanging the test.
        String json = responses.poll(5, TimeUnit.SECONDS);
        assertNotNull(json);
        return json;
    }

    /** The session waits for an answer once it told the client, so a quick answer may need a retry. */
    void answer(JsonControlPacket packet) throws InterruptedException {
        // Retries are bounded like open's wait: about 5 seconds before the assertion fails.
        boolean taken = session.onClientPacket(packet);
        for (int i = 0; i < 50 && !taken; i++) {
            Thread.sleep(100);
            taken = session.onClientPacket(packet);
        }
        assertTrue(taken, "nothing waited for " + packet.getType());
    }

    @AfterEach
    void close() {
        // Null when a test never called open.
        if (session != null) {
            session.close();
        }
    }

    @Test
    void relayModeAnswersRequestsUnderTheirIdsAndDeliversMessages() throws Exception {
        // The SUBACK carries request id 7 back, and return code 1 is the granted QoS 1.
        open(true).subscribe(7, new Subscription(topic + "/#", QoS.AT_LEAST_ONCE));
        assertEquals("{\"type\":\"SUBACK\",\"packetId\":7,\"returnCodes\":[1]}", next());

        // An external mosquitto_pub process publishes at QoS 1; exit status 0 means it delivered
        // to the broker.
        assertEquals(0, new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", PORT, "-q", "1", "-t", topic + "/a",
                "-m", "hello").inheritIO().start().waitFor());
        Publish publish = messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(publish);
        assertEquals(topic + "/a", publish.getMessage().getTopicName());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), publish.getMessage().getPayload());
        assertEquals(1, session.getReceived());

        session.unsubscribe(new UnsubscribeRequest(8, topic + "/#"));
        assertEquals("{\"type\":\"UNSUBACK\",\"packetId\":8}", next());

        session.close();
        // A close the client asked for reports reason NONE.
        assertEquals("S1 " + BROKER + " NONE", closed.poll(5, TimeUnit.SECONDS));
        // The registry entry is removed asynchronously, so this polls for about 5 seconds.
        for (int i = 0; i < 50 && !registry.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(registry.isEmpty());
    }

    @Test
    void clientTakesPartInTheQos2Flows() throws Exception {
        open(false).subscribe(1, new Subscription(topic, QoS.EXACTLY_ONCE));
        assertTrue(next().startsWith("{\"type\":\"SUBACK\""));

        session.publish(new Message(topic, "x".getBytes(StandardCharsets.UTF_8), QoS.EXACTLY_ONCE, false), null);
        // outbound: the broker's PUBREC reaches the client, whose PUBREL goes on to the broker
        String pubRec = next();
        assertTrue(pubRec.startsWith("{\"type\":\"PUBREC\""), pubRec);
        // Stripping every non-digit relies on the packet id being the only number in the text,
        // e.g. a PUBREC with packetId 12 yields 12.
        int sent = Integer.parseInt(pubRec.replaceAll("\\D", ""));
        // The dup flag false matches the dup field expected in the PUBREL JSON below.
        answer(new JPubRel(sent, false));
        // inbound: the message comes; the client's PUBREC goes to the broker, which answers PUBREL
        Publish publish = messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(publish);
        answer(new JPubRec(publish.getPacketId()));
        // The inbound PUBREL and the outbound PUBCOMP may arrive in either order, so both are read
        // and sorted by content.
        String second = next();
        String third = next();
        String pubRel = second.contains("PUBREL") ? second : third;
        assertEquals("{\"type\":\"PUBREL\",\"packetId\":" + publish.getPacketId() + ",\"dup\":false}", pubRel);
        assertEquals("{\"type\":\"PUBCOMP\",\"packetId\":" + sent + "}", second.contains("PUBREL") ? third : second);
        // Completes the inbound flow; answer fails if nothing was waiting for this PUBCOMP.
        answer(new JPubComp(publish.getPacketId()));
    }
}
