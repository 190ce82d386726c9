/*
 * Callback invoked with the acknowledgement packet of a request carrying a packet id.
 */
package com.soldanor.mqtt_extender.session3;

import com.soldanor.mqtt_client.packet.PacketWithId;

public interface AckHandler<T extends PacketWithId> {
	
	public void onAck(T ack);
	
}
