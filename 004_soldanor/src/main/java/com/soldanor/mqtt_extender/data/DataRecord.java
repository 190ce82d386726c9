package com.soldanor.mqtt_extender.data;

/** A record of data handed to a {@link DataListener} with its message. */
public interface DataRecord {
}
