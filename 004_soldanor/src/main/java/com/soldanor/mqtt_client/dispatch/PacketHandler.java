package com.soldanor.mqtt_client.dispatch;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.persistence.PersistenceSource;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.UnsubAck;

import java.net.URI;
import java.util.List;

public interface PacketHandler {

    /**
     * Process a PUBLISH packet
     * 
     * @param publish the PUBLISH packet
     * @param sender  the sender of the packet
     * @param listener  the listener of the packet
     * @throws MqttPersistenceException 
     */
    void handlePublish(Publish publish, StatusListener sender, ClientListener listener) throws MqttPersistenceException;

    /**
     * Process a SUBACK packet
     * 
     * @param subAck the SUBACK packet
     * @param listener  the listener of the packet
     */
    void handleSubAck(SubAck subAck, ClientListener listener);

    /**
     * Process a UNSUBACK packet
     * 
     * @param unsubAck the UNSUBACK packet
     * @param listener  the listener of the packet
     */
    void handleUnsubAck(UnsubAck unsubAck, ClientListener listener);

    /**
     * Process a PUBACK packet
     * 
     * @param pubAck the PUBACK packet to process
     * @param listener  the listener of the packet
     * @throws MqttPersistenceException 
     */
    void handlePubAck(PubAck pubAck, ClientListener listener) throws MqttPersistenceException;

    /**
     * Process a PUBREL packet
     * 
     * @param pubRel the PUBREL packet to process
     * @param sender  the sender of the packet
     * @param listener  the listener of the packet
     * @throws MqttPersistenceException 
     */
    void handlePubRel(PubRel pubRel, StatusListener sender, ClientListener listener) throws MqttPersistenceException;

    /**
     * Process a PUBREC packet
     * 
     * @param pubRec the PUBREC packet to process
     * @param sender  the sender of the packet
     * @throws MqttPersistenceException 
     */
    void handlePubRec(PubRec pubRec, StatusListener sender) throws MqttPersistenceException;

    /**
     * Process a PUBCOMP packet
     * 
     * @param pubComp the PUBCOMP packet to process
     * @param listener  the listener of the packet
     * @throws MqttPersistenceException 
     */
    void handlePubComp(PubComp pubComp, ClientListener listener) throws MqttPersistenceException;

    /**
     * Tracks a packet that carries a Packet Identifier
     * 
     * @param packetWithId  the packet to track
     * @throws MqttPersistenceException 
     */
    void track(PacketWithId packetWithId) throws MqttPersistenceException;

    /**
     * 
     * Return the list of pending packets
     * 
     * @param sender The triggering sender
     * @return the list of packets to be sent
     * 
     * @throws MqttPersistenceException if something happens loading data from persistence
     */
    List<PacketWithId> getPendingPackets(StatusListener sender) throws MqttPersistenceException;

    /**
     * Reset the handler
     */
    void reset();

    /**
     * Connect the handler
     * 
     * @param persistence the persistence source 
     * @param clientId the client ID
     * @param serverUri the server URI
     * @throws MqttPersistenceException 
     */
    void connect(PersistenceSource persistence, String clientId, URI serverUri) throws MqttPersistenceException;

    /**
     * Close the handler
     * @throws MqttPersistenceException 
     */
    void close() throws MqttPersistenceException;

}
