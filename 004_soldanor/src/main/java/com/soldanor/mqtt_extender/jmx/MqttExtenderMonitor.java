/*
 * A single JMX bean answers each MqttMasterConnectorMBean attribute read by delegating to one
 * StatsCollector. onSample resets that collector's rates before the superclass sampling runs. The
 * getters only read from the collector, so the counters and gauges they return are maintained by
 * whatever code updates the collector obtained through getRootStatistics.
 */
package com.soldanor.mqtt_extender.jmx;

import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.mqtt_extender.math.StatsCollector;

import cool.mqtt.jmx.MqttMasterConnectorMBean;

/**
 * Collects performance metrics and exposes them through JMX.
 */
public final class MqttExtenderMonitor extends KextMonitorInternalBean implements MqttMasterConnectorMBean {

    private static final String beanName = "";

    /**
     * The one collector behind every getter in this class; getRootStatistics returns this same
     * object rather than a copy.
     */
    private StatsCollector statistics = new StatsCollector(beanName);

    /**
     * Assigned once in the static initializer, so every getInstance call returns the same object.
     */
    private static MqttExtenderMonitor instance;

    public static int flags;

    static {
        /*
         * Creates the singleton instance.
         */
        instance = new MqttExtenderMonitor();
    }

    /**
     * The JVM runs class initialization once, so getInstance needs no locking and never creates a
     * second bean.
     */
    public static MqttExtenderMonitor getInstance() {
        /*
         * Returns the existing instance.
         */
        return instance;
    }

    /**
     * Prevents instantiation from outside this class.
     */
    private MqttExtenderMonitor() {}

    /**
     * Returns the root statistics collector.
     *
     * @return root statistics collector object.
     */
    public StatsCollector getRootStatistics() {
        return statistics;
    }

    @Override
    public void onSample() {
        /*
         * Method that is invoked at every sample.
         */

        /* Prepare for new data. */
        statistics.resetRates();

        /* Propagate the sampling to the superclass. */
        super.onSample();
    }

    /**
     * Upstream attributes read the collector's event count and sent-rate figures; downstream
     * attributes read its ack count and received-rate figures.
     */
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

    /**
     * Connection attributes map onto collector gauges: client connections to in-flight, shared
     * broker to subscriptions, dedicated broker to topics, and broker connections to the total
     * count. Each Max getter returns the matching peak value.
     */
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
