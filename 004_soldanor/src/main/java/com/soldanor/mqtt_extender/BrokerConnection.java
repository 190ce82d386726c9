/*
 * Runs one MQTT client per broker name and client id and fans the messages it receives out to the
 * items subscribed on it. The manager creates it and calls open; items come and go through
 * subscribe and unsubscribe. A subscription goes to the broker only once onConnAck has accepted
 * the connection, and at that point every stored item is sent. Each PUBLISH becomes one update per
 * item whose filter matches its topic. The connection ends when its last item leaves or when the
 * client reports it closed; both paths go through the manager's closed.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.mqtt_client.ConnectOptions;
import com.soldanor.mqtt_client.BrokerAddress;
import com.soldanor.mqtt_client.MqttClient;
import com.soldanor.mqtt_client.SharedState;
import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.jmx.MqttConnector;
import com.soldanor.mqtt_extender.math.StatsCollector;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A connection to a broker for one client id, shared by the items subscribed on it: each message
 * the broker sends goes, as an update, to the items whose topic filter it matches; once the last
 * item goes the connection closes. Its figures, counted in its own collector and in those above it,
 * show in its MBean while it is open.
 */
final class BrokerConnection implements ClientListener {

    final String key;
    final String brokerName;
    private final MqttExtenderManager manager;
    private final BrokerAddress address;
    private final String clientId;
    private final ItemEventListener listener;
    /**
     * Maps item name to subscription in insertion order. Several items may share one filter, so a
     * filter is unsubscribed only when no item still uses it.
     */
    private final Map<String, Subscription> items = new LinkedHashMap<>();
    private final StatsCollector statistics;
    private final MqttConnector mbean;
    /**
     * Created by open; the other methods expect open to have run first.
     */
    private MqttClient client;
    /**
     * True from an accepted CONNACK until onClosed; read and written under this object's lock.
     */
    private boolean connected;

    BrokerConnection(MqttExtenderManager manager, String key, String brokerName, BrokerAddress address, String clientId,
            ItemEventListener listener) {
        this.manager = manager;
        this.key = key;
        this.brokerName = brokerName;
        this.address = address;
        this.clientId = clientId;
        this.listener = listener;
        this.statistics = new StatsCollector(manager.getStatistics(), key, 0);
        this.mbean = new MqttConnector(statistics, key);
    }

    synchronized void open(MultiplexedClient context, ConnectOptions options) {
        // Paired with onUnsubscribe in closed().
        statistics.onSubscribe(key, true);
        MqttExtenderBrandExtension.attachMBean(mbean);
        client = new MqttClient(address, clientId, context, SharedState.defaultBufferProvider());
        // This object is handed to the client before handleFrame(options) runs, so its callbacks
        // are in place first.
        client.handleConnectAck(this);
        client.handleFrame(options);
    }

    synchronized void subscribe(String itemName, String filter, QoS qos) {
        Subscription subscription = new Subscription(filter, qos);
        items.put(itemName, subscription);
        // Counted once per item; unsubscribe ends the count only for an item it finds.
        statistics.onRequestStart();
        // Before the CONNACK the subscription only waits in items; onConnAck sends it.
        if (connected) {
            client.subscribe(subscription);
        }
    }

    synchronized void unsubscribe(String itemName) {
        Subscription subscription = items.remove(itemName);
        // An unknown or already removed item changes nothing.
        if (subscription == null) {
            return;
        }
        statistics.onRequestEnd();
        // With the last item gone, the connection disconnects and the manager drops it, which ends
        // its figures and MBean.
        if (items.isEmpty()) {
            client.disconnect();
            manager.closed(this);
        } else if (connected && items.values().stream()
                .noneMatch(s -> s.getTopicFilter().equals(subscription.getTopicFilter()))) {
            // Other items may still use the filter. If items x and y are both on a/#, removing x
            // keeps the broker subscription until y goes too.
            client.unsubscribe(subscription.getTopicFilter());
        }
    }

    @Override
    public synchronized void onConnAck(ConnAck ack) {
        // A refused connect is reported to the listener. connected stays false, so later
        // subscribes are only stored.
        if (ack.getReturnCode() != ConnAck.ReturnCode.ACCEPTED) {
            listener.failure(new IllegalStateException("Connection to " + brokerName + " refused: " + ack.getReturnCode()));
            return;
        }
        connected = true;
        // Sends every item stored so far, including those added before the CONNACK.
        for (Subscription subscription : items.values()) {
            client.subscribe(subscription);
        }
    }

    @Override
    public void onMessage(Publish publish) {
        Message message = publish.getMessage();
        // The fields are built once, outside the lock, and the same map goes to every matching
        // item.
        Map<String, String> fields = new HashMap<>();
        fields.put("topic", message.getTopicName());
        fields.put("payload", new String(message.getPayload(), StandardCharsets.UTF_8));
        // The QoS is read from the packet header, which was built from the message's QoS.
        fields.put("qos", String.valueOf(publish.getHeader().getQos().getValue()));
        fields.put("retain", String.valueOf(message.isRetained()));
        // subscribe and unsubscribe hold the same lock, so items cannot change during the loop.
        synchronized (this) {
            for (Map.Entry<String, Subscription> item : items.entrySet()) {
                if (matches(item.getValue().getTopicFilter(), message.getTopicName())) {
                    // Counted once per matching item, not once per message.
                    statistics.recordReceived();
                    listener.update(item.getKey(), fields, false);
                }
            }
        }
    }

    /**
     * MQTT topic matching: "+" stands for one level, a final "#" for any number of levels.
     */
    static boolean matches(String filter, String topic) {
        // A limit of -1 keeps empty levels: a/ splits into a and an empty level, and /a has a
        // leading empty level.
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            // # matches the rest, even zero further levels. Filter a/# against topic a returns
            // true at i = 1.
            if (f[i].equals("#")) {
                return true;
            }
            // Fails if the topic runs out of levels or a literal level differs. + matches any one
            // level, even an empty one, so a/+ matches a/.
            if (i == t.length || !(f[i].equals("+") || f[i].equals(t[i]))) {
                return false;
            }
        }
        // Extra topic levels fail: filter a/+ against a/b/c gives 2 != 3.
        return f.length == t.length;
    }

    @Override
    public void onClosed(ConnectionStatus status) {
        synchronized (this) {
            connected = false;
        }
        // May also follow the closed call made by unsubscribe. The manager's remove(key, this)
        // lets closed() run only once.
        manager.closed(this);
    }

    /**
     * Ends the figures and the MBean of the connection, once the manager dropped it.
     */
    void closed() {
        statistics.onUnsubscribe(key);
        MqttExtenderBrandExtension.detachMBean(mbean);
    }

    @Override
    public void onError(ConnectionStatus status) {
        // Errors are passed to the listener but leave connected and the items unchanged.
        listener.failure(new IllegalStateException("Connection to " + brokerName + ": " + status));
    }

    @Override
    public void onReady() {}

    @Override
    public void onSubAck(SubAck ack, Subscription... subscriptions) {}

    @Override
    public void onUnsubAck(UnsubAck ack, String... filters) {}

    @Override
    public void onPublishSent(Publish publish) {}

    @Override
    public void close() {}
}
