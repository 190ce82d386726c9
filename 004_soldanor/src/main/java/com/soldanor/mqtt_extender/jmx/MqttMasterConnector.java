package com.soldanor.mqtt_extender.jmx;

import com.soldanor.mqtt_extender.MqttExtenderManager;

/**
 * The MBean of a data adapter of the extension: the figures of all its broker connections.
 */
public class MqttMasterConnector extends MqttConnector {

    public MqttMasterConnector(MqttExtenderManager manager, String name) {
        super(manager.getStatistics(), name);
    }
}
