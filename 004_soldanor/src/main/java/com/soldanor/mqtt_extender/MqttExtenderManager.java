/*
 * Owns the broker connections of one data adapter, keyed by broker name and client id. connect
 * reads the broker's address and credentials from the merged parameters, builds the connect
 * options and asks the hook. It then returns the existing connection or creates and opens a new
 * one. closed removes a connection and ends it. The map is concurrent, so two callers racing on
 * one key end up with one connection.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.mqtt_client.ConnectOptions;
import com.soldanor.mqtt_client.ConnectOptionsBuilder;
import com.soldanor.mqtt_client.BrokerAddress;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_extender.hooks.MqttConverters;
import com.soldanor.mqtt_extender.jmx.MqttExtenderMonitor;
import com.soldanor.mqtt_extender.math.StatsCollector;

import cool.mqtt.hooks.MqttHook;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The broker connections of one data adapter: the brokers are configured by name (see
 * {@link ConfigValidator}), and a connection is opened, through the hook, per broker and client id
 * and shared by the items that name both.
 */
public final class MqttExtenderManager {

    private final Map<String, String> parameters;
    private final MultiplexedClient context;
    private final MqttHook hook;
    private final StatsCollector statistics;
    private final ConcurrentHashMap<String, BrokerConnection> connections = new ConcurrentHashMap<>();

    MqttExtenderManager(String name, Map<String, String> parameters, MultiplexedClient context, MqttHook hook) {
        this.parameters = parameters;
        this.context = context;
        this.hook = hook;
        // This collector sits under the monitor's root, and each connection's collector sits under
        // this one.
        this.statistics = new StatsCollector(MqttExtenderMonitor.getInstance().getRootStatistics(), name, 0);
    }

    public StatsCollector getStatistics() {
        return statistics;
    }

    MqttHook getHook() {
        return hook;
    }

    /**
     * @return the connection to the broker for the client id, opened if there is none.
     * @exception SubscriptionException if the broker is not configured or the hook refuses.
     */
    BrokerConnection connect(String brokerName, String clientId, Message will, ItemEventListener listener)
            throws SubscriptionException {
        // For broker b, this reads connection.b.address, connection.b.username and
        // connection.b.password.
        String prefix = ConfigValidator.CONNECTION_PREFIX + brokerName + '.';
        String address = parameters.get(prefix + ConfigValidator.ADDRESS);
        if (address == null) {
            throw new SubscriptionException("Unknown broker connection " + brokerName);
        }
        // The options are built, and the hook asked, on every call. An existing connection keeps
        // the options it was opened with.
        ConnectOptions options = new ConnectOptionsBuilder()
                .setUsername(parameters.get(prefix + ConfigValidator.USERNAME))
                .setPassword(parameters.get(prefix + ConfigValidator.PASSWORD))
                .setWillMessage(will).build();
        if (hook != null && !hook.canConnect(null, null, brokerName, MqttConverters.toConnectOptions(options))) {
            throw new SubscriptionException("Connection to " + brokerName + " refused by the hook");
        }
        // For example, broker a with client x gives the key a|x.
        String key = brokerName + '|' + clientId;
        BrokerConnection connection = connections.get(key);
        if (connection == null) {
            try {
                connection = new BrokerConnection(this, key, brokerName, new BrokerAddress(address), clientId, listener);
            } catch (URISyntaxException e) {
                throw new SubscriptionException("Invalid address of " + brokerName + ": " + e.getMessage());
            }
            // If another caller stored a connection first, that one is returned and this one,
            // never opened, is dropped.
            BrokerConnection previous = connections.putIfAbsent(key, connection);
            if (previous != null) {
                return previous;
            }
            // Opened only once it is in the map, so a close reported by the client finds it there
            // to remove.
            connection.open(context, options);
        }
        return connection;
    }

    void closed(BrokerConnection connection) {
        // Removes only if this exact connection is still mapped. A repeated call, or one for a
        // replaced connection, does nothing, so closed() runs at most once.
        if (connections.remove(connection.key, connection)) {
            connection.closed();
        }
    }
}
