/*
 * Runnable that, on each run, passes its stored MqttClient to the static MqttClient.tick.
 */
package com.soldanor.mqtt_client.internal;

import com.soldanor.mqtt_client.MqttClient;

class ClientTask implements Runnable {
    final MqttClient client;

    ClientTask(MqttClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        MqttClient.tick(client);
    }
}
