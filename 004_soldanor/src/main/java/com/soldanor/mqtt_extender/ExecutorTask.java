/*
 * A Runnable whose run closes the Client passed to its constructor, so the close can be submitted
 * to an executor.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.mqtt_client.client.Client;

class ExecutorTask implements Runnable {

    final MqttConnectorImpl owner;
    final Client client;

    ExecutorTask(MqttConnectorImpl mc, Client c) {
        super();
        owner = mc;
        client = c;
    }

    @Override
    public void run() {
        client.close();
    }
}
