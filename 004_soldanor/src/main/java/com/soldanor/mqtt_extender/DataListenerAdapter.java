/*
 * Implements DataListener by passing each onData call, with its message and record unchanged,
 * straight to the ListenerDelegate given at construction.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.mqtt_extender.data.DataListener;
import com.soldanor.mqtt_extender.data.DataRecord;

class DataListenerAdapter implements DataListener {

    final MqttExtenderDataAdapter adapter;

    final ListenerDelegate listener;

    DataListenerAdapter(MqttExtenderDataAdapter adapter, ListenerDelegate listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onData(String msg, DataRecord f) {
        listener.onData(msg, f);
    }
}
