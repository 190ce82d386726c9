/*
 * Pairs a topic filter with its requested QoS, immutably, and prints it as filter(QoS), for
 * example a/+(AT_LEAST_ONCE).
 */
package com.soldanor.mqtt_client.packet;

/**
 * A topic filter with the QoS requested for it.
 */
public final class Subscription {

    private final String topicFilter;
    private final QoS qos;

    public Subscription(String topicFilter, QoS qos) {
        this.topicFilter = topicFilter;
        this.qos = qos;
    }

    public String getTopicFilter() {
        return topicFilter;
    }

    public QoS getQos() {
        return qos;
    }

    @Override
    public String toString() {
        return topicFilter + "(" + qos + ")";
    }
}
