/*
 * Implements the server's data provider for MQTT. init merges the extension parameters with the
 * adapter's own, checks them, loads the optional hook and creates the manager. Each subscribe
 * parses the item name, asks the hook, gets a broker connection from the manager and registers the
 * item on it. unsubscribe finds that connection again through itemConnections. New connections get
 * the listener that is set when subscribe runs, so setListener has to come first.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.KextMultiplexer;
import com.soldanor.kext.KextThreadingServices;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_extender.hooks.MqttConverters;
import com.soldanor.mqtt_extender.item.MqttArgumentException;
import com.soldanor.mqtt_extender.item.MqttItem;

import cool.mqtt.hooks.MqttHook;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extension's data adapter: the extension's parameters, and over them its own, configure the
 * broker connections by name (see {@link ConfigValidator}); a subscription item names a broker
 * connection, a client id, a topic filter and a QoS, and gets as updates the messages the broker
 * sends on that filter.
 */
public class MqttExtenderDataAdapter implements DataProvider {

    private MqttExtenderManager manager;
    private ItemEventListener listener;
    /**
     * Maps item name to the connection it was subscribed on, so unsubscribe finds it without
     * parsing the name.
     */
    private final Map<String, BrokerConnection> itemConnections = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void init(Map params, File configDir) throws DataProviderException {
        // The extension parameters come first, then the adapter's connection.* and hook entries
        // override them; other adapter parameters are ignored. For example, an adapter
        // connection.a.address replaces the extension's.
        Map<String, String> parameters = new HashMap<>(ConfigValidator.extensionParameters);
        for (Map.Entry<String, String> param : ((Map<String, String>) params).entrySet()) {
            if (param.getKey().startsWith(ConfigValidator.CONNECTION_PREFIX) || param.getKey().equals(ConfigValidator.HOOK)) {
                parameters.put(param.getKey(), param.getValue());
            }
        }
        // The merged set is checked again, since the adapter's own entries were never validated.
        String reason = ConfigValidator.check(parameters, getClass().getClassLoader());
        if (reason != null) {
            throw new DataProviderException(reason);
        }
        MqttHook hook = null;
        if (parameters.containsKey(ConfigValidator.HOOK)) {
            try {
                // Unlike the check, this initializes the class and needs an accessible no-argument
                // constructor; any reflective failure becomes a DataProviderException.
                hook = (MqttHook) Class.forName(parameters.get(ConfigValidator.HOOK), true, getClass().getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DataProviderException("Cannot create the hook: " + e);
            }
        }
        String name = getClass().getSimpleName();
        KextMultiplexer<StatusListener> multiplexer = KextThreadingServices.createMultiplexer(name, 1, 10,
                getClass().getClassLoader(), KextLoggingServices.getLogger(name));
        manager = new MqttExtenderManager(name, parameters, new MultiplexedClient(multiplexer, 2, 1, 2), hook);
    }

    @Override
    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribe(String itemName, boolean needsIterator) throws SubscriptionException {
        MqttItem item;
        try {
            item = MqttItem.parseSubscription(itemName);
        } catch (MqttArgumentException e) {
            throw new SubscriptionException(e.getMessage());
        }
        // A refusal by the hook stops the subscription before any connection is looked up.
        MqttHook hook = manager.getHook();
        if (hook != null && !hook.canSubscribe(null, null, item.getItemName(),
                MqttConverters.toSubscription(item.getFilter(), item.getQos()))) {
            throw new SubscriptionException("Subscription to " + item.getFilter() + " refused by the hook");
        }
        // From connect's signature: the item's getItemName is the broker name, getGroup the client
        // id and getMessage the will message.
        BrokerConnection connection = manager.connect(item.getItemName(), item.getGroup(), item.getMessage(), listener);
        // Keyed by the full item name, which is also the name registered on the connection.
        itemConnections.put(itemName, connection);
        connection.subscribe(itemName, item.getFilter(), item.getQos());
    }

    @Override
    public void unsubscribe(String itemName) {
        BrokerConnection connection = itemConnections.remove(itemName);
        // Items never subscribed, or already removed, are ignored.
        if (connection != null) {
            connection.unsubscribe(itemName);
        }
    }

    @Override
    public boolean isSnapshotAvailable(String itemName) {
        // Updates are sent with the snapshot flag false, and none is offered up front.
        return false;
    }

    static MqttExtenderManager getManager(MqttExtenderDataAdapter adapter) {
        return adapter.manager;
    }
}
