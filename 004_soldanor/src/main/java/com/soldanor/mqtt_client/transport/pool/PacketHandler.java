package com.soldanor.mqtt_client.transport.pool;

import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.transport.ProtocolListener;
import com.soldanor.mqtt_client.transport.ResponseCallback;
import com.soldanor.mqtt_client.transport.errors.ProtocolException2;
import com.soldanor.mqtt_client.transport.errors.RegistryProvider;

import java.net.URI;
import java.util.List;

public interface PacketHandler {
	/**
	 * Handles a received PUBLISH packet.
	 * 
	 * @param packet The {@link Publish} packet.
	 * @param protocolListener The listener instance bound to this client.
	 * @param dummyHeader The {@link ResponseCallback} to be used.
	 */
	public void handlePublish(Publish packet, ProtocolListener protocolListener, ResponseCallback dummyHeader) throws ProtocolException2;
	
	/**
	 * Handles a received SUBACK packet.
	 * 
	 * @param ack The received {@link SubAck} response packet.
	 * @param onSubackConsumer The {@link ResponseCallback} to be notified.
	 */
	public void handleSubAck(SubAck ack, ResponseCallback onSubackConsumer);
	
	/**
	 * Handles a received UNSUBACK packet.
	 * 
	 * @param ack The received {@link UnsubAck} response packet.
	 * @param onUnsubackConsumer The {@link ResponseCallback} to be notified.
	 */
	public void handleUnsubAck(UnsubAck ack, ResponseCallback onUnsubackConsumer);
	
	/**
	 * Handles a received PUBACK packet.
	 * 
	 * @param ack The received {@link PubAck} response packet.
	 * @param onPubackConsumer The {@link ResponseCallback} to be notified.
	 */
	public void handlePubAck(PubAck ack, ResponseCallback onPubackConsumer) throws ProtocolException2;
	
	/**
	 * Handles a received PUBREL packet of a QoS 2.
	 * 
	 * @param pubrel The received {@link PubRel} packet.
	 */
	public void handlePubRel(PubRel pubrel, ProtocolListener listener, ResponseCallback dummyHandler) throws ProtocolException2;
	
	/**
	 * Handles a received PUBREC packet of a QoS 2.
	 * 
	 * @param pubrec The received {@link PubRec} packet.
	 */
	public void handlePubRec(PubRec pubrec, ProtocolListener listener) throws ProtocolException2;
	
	/**
	 * Handles a received PUBCOMP packet of a QoS 2.
	 * 
	 * @param pubcomp The received {@link PubComp} packet.
	 */
	public void handlePubComp(PubComp pubcomp, ResponseCallback dummyHandler) throws ProtocolException2;

	/**
	 * Handles a final response packet to a client request.
	 * 
	 * @param packet The {@link PacketWithId} which represents the final response.
	 */
	public void handleAck(PacketWithId packet) throws ProtocolException2;

	public List<PacketWithId> getPendingPackets(ProtocolListener protocolListener) throws ProtocolException2;
	
	
	public void reset();
	public void connect(RegistryProvider registryProvider, String clientId, URI URI) throws ProtocolException2;
	public void disconnect() throws ProtocolException2;
}
