/*
 * Packet decoder that hands incoming bytes to a PacketReader, which unwraps them into a separate
 * output buffer and passes them back to decodeBuffer through a DecoderAdapter.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;

public class ChannelDecoder extends PacketDecoder {

  private final PacketReader reader;
  private final PacketBuffer channel;

  public ChannelDecoder(PacketReader reader, PacketBuffer channel) {
    this.reader = reader;
    this.channel = channel;
  }
  
  /**
   * Skips the base class's empty-buffer check, so the reader is consulted even when no new bytes
   * arrived.
   */
  @Override
  protected ReadResult readFrom(PacketBuffer bufferWrapper) {
    channel.clear();
    return reader.unwrap(bufferWrapper, channel, new DecoderAdapter(this));
  }
}
