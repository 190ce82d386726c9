package com.soldanor.mqtt_extender.session;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The events of a broker connection in the terms of the session that owns it: a message from the broker
 * ({@link #onPublish}), the completion of a publish of the session ({@link #onPublishDelivered}) and the end
 * of an open connection ({@link #onDisconnect}).
 * It keeps the last CONNACK and the closing status for its subclasses.
 */
public abstract class BaseListener implements ClientListener {

    private static final Logger log = LoggerFactory.getLogger(BaseListener.class);

    private final Object owner;
    private volatile ConnAck connAck;
    private volatile ConnectionStatus lastStatus = ConnectionStatus.none();

    protected BaseListener(Object owner) {
        this.owner = owner;
    }

    public ConnAck getConnAck() {
        return connAck;
    }

    public ConnectionStatus getLastStatus() {
        return lastStatus;
    }

    @Override
    public void onReady() {}

    @Override
    public void onConnAck(ConnAck connAck) {
        this.connAck = connAck;
        log.debug("{}: CONNACK {}", owner, connAck.getReturnCode());
    }

    @Override
    public final void onMessage(Publish publish) {
        onPublish(publish);
    }

    /**
     * A message the broker sends.
     */
    public abstract void onPublish(Publish publish);

    @Override
    public final void onPublishSent(Publish publish) {
        onPublishDelivered(publish);
    }

    /**
     * A publish of the session that the broker completed.
     */
    public void onPublishDelivered(Publish publish) {
        log.debug("{}: publish {} done", owner, publish.getPacketId());
    }

    @Override
    public void onSubAck(SubAck subAck, Subscription... subscriptions) {
        log.debug("{}: SUBACK {}", owner, subAck.getReturnCodes());
    }

    @Override
    public void onUnsubAck(UnsubAck unsubAck, String... filters) {
        log.debug("{}: UNSUBACK {}", owner, unsubAck.getPacketId());
    }

    /**
     * A connect that failed: no connection was open, so none ends.
     */
    @Override
    public void onError(ConnectionStatus status) {
        lastStatus = status;
        log.warn("{}: connect failed ({})", owner, status);
    }

    @Override
    public void onClosed(ConnectionStatus status) {
        lastStatus = status;
        onDisconnect(status);
    }

    public void onDisconnect(ConnectionStatus status) {
        log.debug("{}: closed ({})", owner, status);
    }

    @Override
    public void close() {}
}
