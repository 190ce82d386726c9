package com.soldanor.mqtt_extender.data;

/** Takes the data that arrive for an item: the message and the record it came as. */
public interface DataListener {
    void onData(String msg, DataRecord record);
}
