/*
 * Declares the operations of an MQTT client session. Publishing, subscribing and unsubscribing
 * each come in four variants: plain, with an IdSupplier, with a PacketAcknowledger, or with both.
 * Other members send a raw control packet, connect and disconnect, report connection state, reset,
 * and handle connect acknowledgements, frames and disconnects.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.IdSupplier;
import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_client.packet.ControlPacket;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.Subscribe;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.Unsubscribe;

public interface MqttSession {

    void publish(Message msg);

    /**
     * The acknowledger's type parameter names the packet kind, just as the subscribe and
     * unsubscribe variants use Subscribe and Unsubscribe.
     */
    void publishWithAck(Message msg, PacketAcknowledger<Publish> pubAck);

    void publishWithListener(Message msg, IdSupplier idSupplier);

    void publishWithListenerAndAck(Message msg, IdSupplier idSupplier, PacketAcknowledger<Publish> pubAck);

    void subscribe(Subscription subscription);

    /**
     * Unlike publish, the subscribe variants put the supplier and acknowledger before the
     * subscription.
     */
    void subscribeWithListener(IdSupplier idSupplier, Subscription subscription);

    void subscribeWithAck(PacketAcknowledger<Subscribe> subAck, Subscription subscription);

    void subscribeWithListenerAndAck(IdSupplier idSupplier, PacketAcknowledger<Subscribe> subAck, Subscription subscription);

    /**
     * Through varargs a caller may pass any number of topics, including none.
     */
    void unsubscribe(String... topic);

    void unsubscribeWithListener(IdSupplier idSupplier, String... topic);

    void unsubscribeWithAck(PacketAcknowledger<Unsubscribe> unsubAck, String... topic);

    void unsubscribeWithListenerAndAck(IdSupplier idSupplier, PacketAcknowledger<Unsubscribe> unsubAck, String... topic);

    /**
     * Accepts any ControlPacket, not one fixed kind as the helpers above do.
     */
    void sendPacket(ControlPacket packet);

    void disconnect();

    void connect();

    /**
     * These three flags are separate booleans, so nothing here makes them mutually exclusive.
     */
    boolean isConnected();

    boolean isClosed();

    boolean isReconnecting();

    void reset();

    /**
     * Each handler receives its collaborator as an argument.
     */
    void handleConnectAck(ClientListener listener);

    void handleFrame(ConnectOptions connectOptions);

    void handleDisconnect(PacketSender packetSender);
}
