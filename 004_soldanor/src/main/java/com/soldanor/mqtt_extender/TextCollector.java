/*
 * Appends the extension's message counts, their per-second rates and the client and broker
 * connection counts to each line of the server's text monitoring log, after what the base class
 * writes.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.kext.monitor.KextExtensibleTextCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.mqtt_extender.jmx.MqttExtenderMonitor;

/**
 * Adds the extension's figures to the server's monitoring log lines.
 */
class TextCollector extends KextExtensibleTextCollector {

    final MqttExtenderMonitorFactory factory;

    TextCollector(MqttExtenderMonitorFactory factory, boolean headerColumnsChanged) {
        super(headerColumnsChanged);
        this.factory = factory;
    }

    @Override
    public void fillSample(StringBuilder line, KextMonitorInternalBean event) {
        super.fillSample(line, event);
        MqttExtenderMonitor monitor = (MqttExtenderMonitor) event;
        // The factory's locale decides the decimal separator of the two rates, each shown with two
        // decimals; for example, a rate of 12.5 prints as 12.50 where the locale uses a point.
        line.append(String.format(MqttExtenderMonitorFactory.getLocale(),
                " MQTT upstream %d (%.2f/s) downstream %d (%.2f/s) clients %d brokers %d",
                monitor.getCumulUpstreamMessages(), monitor.getUpstreamMessageFrequency(),
                monitor.getCumulDownstreamMessages(), monitor.getDownstreamMessageFrequency(),
                monitor.getClientConnections(), monitor.getBrokerConnections()));
    }
}
