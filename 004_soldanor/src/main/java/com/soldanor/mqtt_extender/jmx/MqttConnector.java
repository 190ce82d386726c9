/*
 * Exposes the figures of one StatsCollector through JMX under a public name, and each getter reads
 * the collector at every call. The MBean's figures map onto collector figures with other names.
 * Upstream messages are the collector's event count and sent rates, and downstream messages are
 * its ack count and received rates. Client connections are its in-flight count, and shared,
 * dedicated and total broker connections are its subscription, topic and total counts.
 */
package com.soldanor.mqtt_extender.jmx;

import com.soldanor.kext.jmx.KextBaseMBean;
import com.soldanor.mqtt_extender.math.StatsCollector;

import cool.mqtt.jmx.MqttMasterConnectorMBean;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

/**
 * The MBean of a set of the extension's connections, showing the figures of its collector.
 */
public class MqttConnector implements KextBaseMBean, MqttMasterConnectorMBean {

    private final StatsCollector statistics;
    private final String name;

    public MqttConnector(StatsCollector statistics, String name) {
        this.statistics = statistics;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Class<?> getMBeanInterfaceName() {
        // Names MqttMasterConnectorMBean, not this class, as the interface the MBean is seen
        // through.
        return MqttMasterConnectorMBean.class;
    }

    @Override
    public String getMBeanPublicName() {
        return name;
    }

    @Override
    public Properties getMBeanInfoProps() {
        // Offers no info properties; a new empty Properties is returned on each call.
        return new Properties();
    }

    /**
     * Leaves both the search properties and the set of absent keys untouched.
     */
    @Override
    public void addSearchProperties(Hashtable<String, String> searchProperties, Set<String> searchKeysAbsent) {
    }

    @Override
    public Long getCumulUpstreamMessages() {
        return statistics.getEventCount();
    }

    @Override
    public Double getUpstreamMessageFrequency() {
        return statistics.getSentRateMean();
    }

    @Override
    public Double getMaxUpstreamMessageFrequency() {
        return statistics.getSentRateMax();
    }

    @Override
    public Long getCumulDownstreamMessages() {
        return statistics.getAckCount();
    }

    @Override
    public Double getDownstreamMessageFrequency() {
        return statistics.getReceivedRateMean();
    }

    @Override
    public Double getMaxDownstreamMessageFrequency() {
        return statistics.getReceivedRateMax();
    }

    @Override
    public Integer getClientConnections() {
        return statistics.getInFlight();
    }

    @Override
    public Integer getMaxClientConnections() {
        return statistics.getMaxInFlight();
    }

    @Override
    public Integer getSharedBrokerConnections() {
        return statistics.getSubscriptionCount();
    }

    @Override
    public Integer getMaxSharedBrokerConnections() {
        return statistics.getMaxSubscriptionCount();
    }

    @Override
    public Integer getDedicatedBrokerConnections() {
        return statistics.getTopicCount();
    }

    @Override
    public Integer getMaxDedicatedBrokerConnections() {
        return statistics.getMaxTopicCount();
    }

    @Override
    public Integer getBrokerConnections() {
        return statistics.getTotalCount();
    }

    @Override
    public Integer getMaxBrokerConnections() {
        return statistics.getMaxTotalCount();
    }
}
