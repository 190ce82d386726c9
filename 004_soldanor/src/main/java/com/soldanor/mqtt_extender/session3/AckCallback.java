package com.soldanor.mqtt_extender.session3;

import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.transport.ResponseCallback;

/**
 * 
 * Callback that records the ack handler of a packet, keyed by its packet id.
 * 
 */
public class AckCallback <T extends PacketWithId, V extends PacketWithId> implements ResponseCallback<T> {

	public AckCallback(final SessionState owner, AckHandler<V> handler) {
		this.owner = owner;
		this.handler = handler;
	}
	
    /**
     * Registers the handler under the packet id of the given packet.
     */
	public void register(T awaitedAckHeader) {
		SessionState.pendingAcks(owner).put(awaitedAckHeader.packetId(), handler);
	}
	
	final SessionState owner;
	private AckHandler<V> handler;
}
