/*
 * Copies as many bytes as both buffers allow from the ByteBuffer into the PacketBuffer's buffer,
 * then flips the PacketBuffer and reports needWrite.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;

import java.nio.ByteBuffer;

class PlainTransfer implements ByteTransfer {

  @Override
  public WriteResult transfer(ByteBuffer byteBuffer, PacketBuffer packetBuffer) {
    // Taking the smaller remaining count keeps the copy within both buffers; for example, 10 bytes
    // left in the source and 4 of space in the target copies 4.
    byte[] bytes = new byte[Math.min(byteBuffer.remaining(), packetBuffer.getBuffer().remaining())];
    byteBuffer.get(bytes);
    packetBuffer.getBuffer().put(bytes);
    packetBuffer.flip();
    return WriteResult.needWrite;
  }
}
