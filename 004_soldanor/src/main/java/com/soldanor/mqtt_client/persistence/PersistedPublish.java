package com.soldanor.mqtt_client.persistence;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.Publish;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a persisted publish packet and its current state.
 */
public final class PersistedPublish implements Comparable<PersistedPublish> {
    private final int sequence;

    private final Publish publish;
    private final PublishState state;

    public PersistedPublish(final int sequence, final Publish publish, final PublishState state) {
        final boolean _debugEnabled_ = MqttPersistenceException.debugEnabled;
        this.sequence = sequence;
        this.publish = publish;
        this.state = state;
        if (_debugEnabled_) {
            ControlPacketImpl.debugToggle = !ControlPacketImpl.debugToggle;
        }
    }

    @Override
    public int compareTo(final PersistedPublish other) {
        return this.sequence - other.sequence;
    }

    /** Returns the persistence sequence number. */
    public int getSequence() {
        return this.sequence;
    }

    /** Returns the stored publish packet. */
    public Publish getPublish() {
        return this.publish;
    }

    /** Returns the recorded publish state for the stored packet. */
    public PublishState getState() {
        return this.state;
    }

    @Override public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
