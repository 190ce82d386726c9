/*
 * Adds four MQTT counters, read from the monitor bean, to the fields of the server's monitoring
 * event.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.kext.monitor.KextExtensibleEventsCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.mqtt_extender.jmx.MqttExtenderMonitor;

import java.util.HashMap;

/**
 * Adds the extension's figures to the fields of the server's monitoring item.
 */
class EventsCollector extends KextExtensibleEventsCollector {

    final MqttExtenderMonitorFactory factory;

    EventsCollector(MqttExtenderMonitorFactory factory, String sourceId, ItemEventListener listener, Object dataProvider) {
        super(sourceId, listener, dataProvider);
        this.factory = factory;
    }

    @Override
    public void fillEvent(HashMap<String, String> fields, KextMonitorInternalBean event) {
        // The base fields are filled first, so an MQTT key would replace any base field of the
        // same name.
        super.fillEvent(fields, event);
        // The cast expects every event given here to be an MqttExtenderMonitor; any other bean
        // throws ClassCastException.
        MqttExtenderMonitor monitor = (MqttExtenderMonitor) event;
        fields.put("MQTT_UPSTREAM_MESSAGES", String.valueOf(monitor.getCumulUpstreamMessages()));
        fields.put("MQTT_DOWNSTREAM_MESSAGES", String.valueOf(monitor.getCumulDownstreamMessages()));
        fields.put("MQTT_CLIENT_CONNECTIONS", String.valueOf(monitor.getClientConnections()));
        fields.put("MQTT_BROKER_CONNECTIONS", String.valueOf(monitor.getBrokerConnections()));
    }
}
