package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.QoS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Publishes at QoS 1 the lines read from the standard input, each "topic payload", through an
 * acknowledged connection; disconnects it at the end of the input and ends once it is closed.
 */
public class ReaderThread extends Thread {

    private static final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

    final ConnectAckHandler handler;
    final MqttClient client;

    ReaderThread(ConnectAckHandler handler, MqttClient client) {
        this.handler = handler;
        this.client = client;
        // keeps the program running until the input ends
        setDaemon(false);
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = input.readLine()) != null) {
                int space = line.indexOf(' ');
                if (space > 0) {
                    client.publish(new Message(line.substring(0, space),
                            line.substring(space + 1).getBytes(StandardCharsets.UTF_8), QoS.AT_LEAST_ONCE, false));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        client.disconnect();
        // the broker closes the connection once it has read the DISCONNECT, after every PUBLISH
        handler.closed.acquireUninterruptibly();
    }
}
