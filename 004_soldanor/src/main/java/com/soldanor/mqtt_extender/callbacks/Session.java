package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.ConnectOptions;
import com.soldanor.mqtt_client.BrokerAddress;
import com.soldanor.mqtt_client.MqttClient;
import com.soldanor.mqtt_client.NoopListener;
import com.soldanor.mqtt_client.OutboundQoSHandler;
import com.soldanor.mqtt_client.SharedState;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.threading.ExecutionContext;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JSubAck;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;
import com.soldanor.mqtt_extender.json.packet.JsonControlPacket;
import com.soldanor.mqtt_extender.session.Listener;
import com.soldanor.mqtt_extender.session.SubscriptionHandler;
import com.soldanor.mqtt_extender.session.UnsubscribeRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * A client's session with an MQTT broker: the client's requests (publish, subscribe, unsubscribe) go to the
 * broker, the broker's messages go to the client's message listener and the broker's answers go back to the
 * client in JSON form.
 * <p>
 * In relay mode the session runs the QoS flows of the messages itself, and tells the client when the broker
 * completed each of its requests. Otherwise the client takes part in the flows: the broker's acks reach it in
 * JSON form, and the session answers the broker only once the client answered (see {@link #onClientPacket}).
 */
public class Session {

    private final String sessionId;
    private final BrokerAddress broker;
    private final String clientId;
    private final ConnectOptions configuration;
    private final boolean relayMode;
    private final ExecutionContext context;
    private final ClientRegistry registry;
    private final DisconnectionListener hook;
    private final Listener<Publish> messages;
    private final ResponseHandler<String> responses;
    private final Runner runner;
    private final SessionListener listener = new SessionListener(this);
    private final LongAdder received = new LongAdder();
    private final Map<Integer, Listener<Object>> pending = new ConcurrentHashMap<>();
    private volatile ListenerAdapter packetAdapter;
    private MqttClient client;

    public Session(String sessionId, BrokerAddress broker, String clientId, ConnectOptions configuration, boolean relayMode,
            ExecutionContext context, ClientRegistry registry, DisconnectionListener hook, Listener<Publish> messages,
            ResponseHandler<String> responses) {
        this.sessionId = sessionId;
        this.broker = broker;
        this.clientId = clientId;
        this.configuration = configuration;
        this.relayMode = relayMode;
        this.context = context;
        this.registry = registry;
        this.hook = hook;
        this.messages = messages;
        this.responses = responses;
        this.runner = new ExecutorRunner(context.getExecutor());
    }

    public String getClientId() {
        return clientId;
    }

    public ConnectOptions getConfiguration() {
        return configuration;
    }

    /**
     * @return how many messages the broker sent the session.
     */
    public long getReceived() {
        return received.sum();
    }

    public String getBrokerAddress() {
        return broker.toString();
    }

    /**
     * Connects to the broker.
     */
    public synchronized void open() {
        client = new MqttClient(broker, clientId, relayMode ? OutboundQoSHandler::new : () -> new PacketListener(this),
                new NoopListener(), context, SharedState.defaultBufferProvider());
        client.handleConnectAck(listener);
        client.handleFrame(configuration);
    }

    /**
     * Publishes a message of the client; in relay mode its request goes back to the client once the broker
     * completed it.
     */
    public void publish(Message message, SubscriptionHandler request) {
        if (!relayMode) {
            client.publish(message);
        } else if (message.getQos() == QoS.AT_MOST_ONCE) {
            client.publish(message);
            new PublishListener(this, request).onPacket(null);
        } else {
            client.publishWithAck(message, publish -> expect(publish.getPacketId(), new PublishListener(this, request)));
        }
    }

    /**
     * Subscribes the client; in relay mode the SUBACK goes back to it under the id of its request.
     */
    public void subscribe(int requestId, Subscription subscription) {
        if (!relayMode) {
            client.subscribe(subscription);
            return;
        }
        client.subscribeWithAck(subscribe -> expect(subscribe.getPacketId(),
                (Listener<SubAck>) subAck -> sendSubAck(this, JsonCodec.encode(new JSubAck(requestId, subAck.getReturnCodes())), false)),
                subscription);
    }

    public void unsubscribe(UnsubscribeRequest request) {
        if (!relayMode) {
            client.unsubscribe(request.getTopicFilters());
            return;
        }
        client.unsubscribeWithAck(unsubscribe -> expect(unsubscribe.getPacketId(), new UnsubAckListener(this, request)),
                request.getTopicFilters());
    }

    /**
     * An answer of the client (PUBACK, PUBREC, PUBREL, PUBCOMP) to a packet the broker sent it.
     *
     * @return false if the session waited for no such answer.
     */
    public boolean onClientPacket(JsonControlPacket packet) {
        ListenerAdapter adapter = packetAdapter;
        return adapter != null && adapter.deliver(packet);
    }

    public synchronized void close() {
        if (client != null) {
            client.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void expect(Integer packetId, Listener<?> request) {
        pending.put(packetId, (Listener<Object>) request);
    }

    private void complete(Integer packetId, Object packet) {
        Listener<Object> request = pending.remove(packetId);
        if (request != null) {
            request.onPacket(packet);
        }
    }

    private void send(String json) {
        responses.handle(json);
    }

    @Override
    public String toString() {
        return clientId + '@' + broker;
    }

    static boolean isRelayMode(Session session) {
        return session.relayMode;
    }

    static void setPacketAdapter(Session session, ListenerAdapter adapter) {
        session.packetAdapter = adapter;
    }

    static ListenerAdapter responseWaiters(Session session) {
        return session.packetAdapter;
    }

    static Runner runner(Session session) {
        return session.runner;
    }

    static ClientRegistry clientRegistry(Session session) {
        return session.registry;
    }

    static ClientRegistry activeClients(Session session) {
        return session.registry;
    }

    static DisconnectionListener disconnectionHook(Session session) {
        return session.hook;
    }

    static DisconnectionListener hookListener(Session session) {
        return session.hook;
    }

    static String sessionId(Session session) {
        return session.sessionId;
    }

    static ConnectionStatus lastStatus(Session session) {
        return session.listener.getLastStatus();
    }

    static LongAdder publishCounter(Session session) {
        return session.received;
    }

    static LongAdder inboundCounter(Session session) {
        return session.received;
    }

    static void deliverPublish(Session session, Publish publish) {
        session.messages.onPacket(publish);
    }

    static void trackDelivered(Session session, Publish publish) {
        session.complete(publish.getPacketId(), publish);
    }

    static void forwardSubAck(Session session, SubAck subAck) {
        session.complete(subAck.getPacketId(), subAck);
    }

    static void forwardUnsubAck(Session session, UnsubAck unsubAck) {
        session.complete(unsubAck.getPacketId(), unsubAck);
    }

    static void sendPubAck(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendPubRec(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendPubRel(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendPubComp(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendSubAck(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendUnsubAck(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendPublish(Session session, String json, boolean last) {
        session.send(json);
    }

    static void sendUnsubscribeResult(Session session, String json, boolean last) {
        session.send(json);
    }
}
