package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.Publish;

import java.util.concurrent.Semaphore;

/**
 * A callback handling the connection acknowledgement: when accepted, it
 * releases the connection latch and starts a reader thread; otherwise it
 * fails the error handler.
 */
public class ConnectAckHandler implements PacketCallback {
    private final PublishIdCallback connection;
    private final AsyncCallback errorHandler;
    /** A permit for each close of the connection, taken by a reader thread at its end. */
    final Semaphore closed = new Semaphore(0);
    
    ConnectAckHandler(PublishIdCallback connection, AsyncCallback errorHandler) {
        this.connection = connection;
        this.errorHandler = errorHandler;
    }
    
    @Override
    public void onConnected(MqttClient client, ConnAck packet) {
        if (packet.getReturnCode().equals(ReturnCode.ACCEPTED)) {
            connection.latch.countDown();
            ReaderThread t = new ReaderThread(this, client);
            t.start();
        } else { 
            errorHandler.fail(new RuntimeException(errorPrefix + packet.getReturnCode()));
        }
    }

    @Override
    public void onError(MqttClient client, ConnectionStatus status) {
        errorHandler.fail(new RuntimeException(status.getMessage()));
    }

    @Override
    public void onPublishReceived(MqttClient client, Publish packet) {
    }

    @Override
    public void onPublish(Publish packet) {
    }

    @Override
    public void onClosed(MqttClient client, ConnectionStatus status) {
        closed.release();
    }
    private static final String errorPrefix = "".intern();
}
