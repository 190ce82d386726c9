/*
 * Keeps a single packet ID fixed at construction; being a boxed Integer, the stored value may be
 * null.
 */
package com.soldanor.mqtt_extender.callbacks3;

import com.soldanor.mqtt_client.transport.ProtocolListener;

/**
 * Holds a packet ID.
 */
public class PacketIdHolder implements ProtocolListener {
  
  private final Integer packetId;

  public PacketIdHolder(Integer packetId) {
      this.packetId = packetId;
  }

  public Integer getPacketId() {
      return packetId;
  }

}
