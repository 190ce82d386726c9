/*
 * Bridges channel events to an MqttClient: each status message is passed straight to the client's
 * notifier, and closing swaps in a fresh keep-alive monitor and ping task built from the stored
 * Connect packet. The scheduler handed to the constructor drives the new monitor.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.buffer.ChannelListener;
import com.soldanor.mqtt_client.internal.KeepAliveMonitor;
import com.soldanor.mqtt_client.packet.Connect;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A channel listener that forwards status changes to the client and, on
 * completion, replaces the keep-alive monitor and installs a new ping task.
 */
public class ConnectStarter implements ChannelListener {

    private final MqttClient client;
    private final Connect connectPacket;
    private final ScheduledExecutorService scheduler;
    private static final String logMessage = "".intern();

    ConnectStarter(MqttClient client, Connect packet, ScheduledExecutorService scheduler) {
        this.client = client;
        this.connectPacket = packet;
        this.scheduler = scheduler;
    }

    @Override
    public void handle(ConnectionStatus message) {
        MqttClient.notifyStatus(client, message);
    }

    @Override
    public void close() {
        MqttClient.getLogger().logDebug(logMessage);

        // Any earlier monitor is stopped before the replacement is installed, so two monitors
        // never run at once; it is null when none has been set yet.
        KeepAliveMonitor previous = MqttClient.getKeepAliveMonitor(client);
        if (previous != null) {
            previous.stop();
        }
        // The interval comes from the Connect packet's keep-alive value.
        MqttClient.setKeepAliveMonitor(client, new KeepAliveMonitor(MqttClient.getListenerRegistry(client), connectPacket.getKeepAlive(), scheduler));
        MqttClient.setPingTask(client, new PingTask(client, connectPacket));
    }
}
