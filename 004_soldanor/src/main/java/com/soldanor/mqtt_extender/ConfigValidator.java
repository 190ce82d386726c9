package com.soldanor.mqtt_extender;

import com.soldanor.kext.KextLoggingServices;
import com.soldanor.mqtt_client.BrokerAddress;

import cool.mqtt.hooks.MqttHook;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks the extension's parameters:
 * <ul>
 * <li>{@code connection.NAME.address}: the address of the broker connection NAME, as
 * {@code tcp://host[:port]} or, for TLS, {@code ssl://host[:port]}; each connection needs one;</li>
 * <li>{@code connection.NAME.username}, {@code connection.NAME.password}: its credentials (MQTT
 * 3.1.1 takes no password without a user name);</li>
 * <li>{@code hook}: the class of the {@link MqttHook}, optional.</li>
 * </ul>
 * The first fault found is logged as the reason the extension does not start; valid parameters
 * are kept as the broker connections the data adapters start from.
 */
final class ConfigValidator {

    static final String CONNECTION_PREFIX = "connection.";
    static final String ADDRESS = "address";
    static final String USERNAME = "username";
    static final String PASSWORD = "password";
    static final String HOOK = "hook";

    /** The extension's parameters, once valid. */
    static volatile Map<String, String> extensionParameters = Collections.emptyMap();

    private ConfigValidator() {}

    static boolean validate(Map<String, String> parameters, MqttExtenderBrandExtension extension) {
        String reason = check(parameters, extension.getClass().getClassLoader());
        if (reason != null) {
            KextLoggingServices.getLogger(MqttExtenderBrandExtension.class.getName()).error(reason);
            return false;
        }
        extensionParameters = parameters;
        return true;
    }

    /**
     * @return why the parameters are invalid, or null if they are valid.
     */
    static String check(Map<String, String> parameters, ClassLoader loader) {
        Set<String> names = new HashSet<>();
        for (String key : parameters.keySet()) {
            if (key.equals(HOOK)) {
                continue;
            }
            int dot = key.lastIndexOf('.');
            String property = key.substring(dot + 1);
            if (!key.startsWith(CONNECTION_PREFIX) || dot <= CONNECTION_PREFIX.length()
                    || !(property.equals(ADDRESS) || property.equals(USERNAME) || property.equals(PASSWORD))) {
                return "Unknown parameter " + key;
            }
            names.add(key.substring(CONNECTION_PREFIX.length(), dot));
        }
        for (String name : names) {
            String prefix = CONNECTION_PREFIX + name + '.';
            String address = parameters.get(prefix + ADDRESS);
            if (address == null) {
                return "No address for the broker connection " + name;
            }
            try {
                new BrokerAddress(address);
            } catch (URISyntaxException e) {
                return "Invalid address of the broker connection " + name + ": " + e.getMessage();
            }
            if (parameters.get(prefix + PASSWORD) != null && parameters.get(prefix + USERNAME) == null) {
                return "A password without a user name for the broker connection " + name;
            }
        }
        String hook = parameters.get(HOOK);
        if (hook != null) {
            try {
                if (!MqttHook.class.isAssignableFrom(Class.forName(hook, false, loader))) {
                    return "The hook " + hook + " is not a " + MqttHook.class.getName();
                }
            } catch (ClassNotFoundException e) {
                return "Hook class not found: " + hook;
            }
        }
        return null;
    }
}
