package com.soldanor.mqtt_client.client;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;

/**
 * Listener representing the MQTT client.
 * 
 */
public interface ClientListener {
    /**
     * Called as soon as the client is ready to operate with the broker.
     */
    void onReady();
    
    /**
     * Notifies the response of the broker to a connection request.
     * 
     * @param connAckPacket The response packet by the broker to the connection request.
     */
    void onConnAck(ConnAck connAckPacket);
    
    /**
     * Notifies a SUBACK response packet received on an attempt to subscribe.
     * 
     * @param subAckPacket The {@link SubAck} response packet received from the broker.
     * @param subs The {@link Subscription}s sent along with the SUBSCRIBE packet.
     */
    void onSubAck(SubAck subAckPacket, Subscription... subs);

    /**
     * Notifies an UNSUBACK response packet received on an attempt to unsubscribe.
     * 
     * @param unsubAckPacket The {@link UnsubAck} response packet received from the broker.
     * @param subs The topic filters sent along with the UNSUBSCRIBE packet.
     */
    void onUnsubAck(UnsubAck unsubAckPacket, String... subs);
    
    /**
     * Manages a PUBLISH packet from the broker.
     * 
     * @param packet The incoming {@link Publish} packet.
     */
    void onMessage(Publish packet);
    
    /**
     * Manages the completion of a PUBLISH interaction between
     * the client and the broker.
     * 
     * @param packet The {@link Publish} packet used by the client to send the message.
     */
	void onPublishSent(Publish packet);
	
	/**
	 * Manages an error raised during the exchange of messages.
	 * 
	 * @param status The {@link ConnectionStatus} instance providing information about
	 * the error to notify.
	 */
	void onError(ConnectionStatus status);
    
    /**
     * Method called after the MQTT client is closed.
     * 
     * @param status A {@link ConnectionStatus} which describes the closing.
     */
    void onClosed(ConnectionStatus status);
    
    void close();
}
