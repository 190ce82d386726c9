package com.soldanor.mqtt_client.client;

import com.soldanor.mqtt_client.packet.PacketWithId;

/**
 * The acknowledger for packets which require a response from the broker,
 * with an associated packet identifier.
 *
 * @param <T> The type of the packet managed by the acknowledger.
 */
public interface PacketAcknowledger<T extends PacketWithId> {
    public void acknowledge(T acknowledgeable);
}
