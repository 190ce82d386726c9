/*
 * Subscribes to one configured topic at the configured QoS each time a connection is acknowledged,
 * and prints every incoming publish after a decoded prefix. Error and publish-confirmation
 * callbacks are left empty, so those events have no effect here.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.Subscription;

public class SubscribeOnConnectListener implements PacketCallback {
    
    final String topic;
    final QoS qos;
    final Client client;

    private static final String PUBLISH_PREFIX = decode("");

    SubscribeOnConnectListener(Client client, String topic, QoS qos) {
        this.client = client;
        this.topic = topic;
        this.qos = qos;
    }

    @Override
    public void onError(MqttClient client, ConnectionStatus status) {
    }

    @Override
    public void onPublishReceived(MqttClient client, Publish packet) {
    }

    @Override
    public void onConnected(MqttClient connection, ConnAck connAck) {
        // Runs on every ConnAck, so after a reconnect the subscription is requested again.
        connection.subscribe(new Subscription(topic, qos));
    }
    
    @Override
    public void onPublish(Publish p) {
        // The printed text after the prefix comes from the Publish toString.
        System.out.println(PUBLISH_PREFIX + p);
    }

    // XOR-decodes the text with a repeating seven-value key
    private static String decode(String encoded) {
        int[] key = {102, 36, 45, 41, 92, 84, 24};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 7]);
        }
        return new String(chars).intern();
    }
}
