/*
 * Extends the server's tabular monitoring log with four columns of extension figures. fillHeader
 * appends their titles and fillSample their values for each sample, both after the columns the
 * base class writes. The two must therefore keep the same order and count of columns.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.kext.monitor.KextExtensibleTabCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.mqtt_extender.jmx.MqttExtenderMonitor;

/**
 * Adds the extension's figures as columns of the server's tabular monitoring log.
 */
class TabCollector extends KextExtensibleTabCollector {

    final MqttExtenderMonitorFactory factory;

    TabCollector(MqttExtenderMonitorFactory factory, boolean headerColumnsChanged) {
        super(headerColumnsChanged);
        this.factory = factory;
    }

    @Override
    public void fillHeader(StringBuilder line) {
        super.fillHeader(line);
        String sep = getSep();
        line.append(sep).append("MQTT upstream").append(sep).append("MQTT downstream")
                .append(sep).append("MQTT clients").append(sep).append("MQTT brokers");
    }

    @Override
    public void fillSample(StringBuilder line, KextMonitorInternalBean event) {
        super.fillSample(line, event);
        // The cast expects every sample event to be an MqttExtenderMonitor; any other event throws
        // ClassCastException.
        MqttExtenderMonitor monitor = (MqttExtenderMonitor) event;
        String sep = getSep();
        line.append(sep).append(monitor.getCumulUpstreamMessages()).append(sep).append(monitor.getCumulDownstreamMessages())
                .append(sep).append(monitor.getClientConnections()).append(sep).append(monitor.getBrokerConnections());
    }
}
