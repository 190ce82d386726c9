package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;

import java.nio.ByteBuffer;

/**
 * Interface implemented by object used to transfer data between a {@link ByteBuffer} and a {@link PacketBuffer}. The
 * source buffer must be in read mode, while the target buffer in write mode.
 */
interface ByteTransfer {

  /**
   * Moves as many bytes as both buffers allow and reports the next step through the returned
   * WriteResult.
   */
  WriteResult transfer(ByteBuffer byteBuffer, PacketBuffer packetBuffer);
}
