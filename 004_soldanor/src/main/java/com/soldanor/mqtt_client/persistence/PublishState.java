package com.soldanor.mqtt_client.persistence;

/**
 * Where a stored QoS 1/2 publish stands in its flow.
 */
public enum PublishState {
    /** Sent, waiting for PUBACK or PUBREC. */
    Sent,
    /** Sent and PUBREC received: PUBREL sent, waiting for PUBCOMP. */
    SentWithPubRec,
    /** A QoS 2 publish received, waiting for PUBREL. */
    Received
}
