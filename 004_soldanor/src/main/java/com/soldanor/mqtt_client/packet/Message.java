/*
 * Holds a message's topic, payload, QoS, retain flag and duplicate mark in final fields. equals
 * and hashCode use the topic, the payload contents, the QoS and the retain flag, but not the
 * duplicate mark, so a redelivered copy equals the first delivery. The payload array is stored and
 * returned as given, not copied.
 */
package com.soldanor.mqtt_client.packet;

import java.util.Arrays;

/**
 * An application message: topic name, payload, QoS and retain flag, and whether the PUBLISH that
 * carried it was marked as a duplicate.
 */
public final class Message {

    private final String topicName;
    private final byte[] payload;
    private final QoS qos;
    private final boolean retained;
    private final boolean duplicate;

    public Message(String topicName, byte[] payload, QoS qos, boolean retained) {
        // Messages built through this constructor are never marked as duplicates.
        this(topicName, payload, qos, retained, false);
    }

    public Message(String topicName, byte[] payload, QoS qos, boolean retained, boolean duplicate) {
        this.topicName = topicName;
        this.payload = payload;
        this.qos = qos;
        this.retained = retained;
        this.duplicate = duplicate;
    }

    public String getTopicName() {
        return topicName;
    }

    public byte[] getPayload() {
        return payload;
    }

    public QoS getQos() {
        return qos;
    }

    public boolean isRetained() {
        return retained;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    @Override
    public int hashCode() {
        // Leaves out the duplicate mark, as equals does, so equal messages hash alike.
        return (topicName.hashCode() * 31 + Arrays.hashCode(payload)) * 31 + qos.hashCode() + (retained ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        return topicName.equals(other.topicName) && Arrays.equals(payload, other.payload) && qos == other.qos
                && retained == other.retained;
    }

    @Override
    public String toString() {
        // Prints the payload size, not its bytes.
        return "Message[" + topicName + ", " + qos + ", " + payload.length + " bytes" + (retained ? ", retained]" : "]");
    }
}
