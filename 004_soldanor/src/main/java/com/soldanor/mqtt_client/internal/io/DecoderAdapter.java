/*
 * Bridges ByteDecoder to ChannelDecoder, so the PacketReader feeds unwrapped bytes into the
 * stateful packet decoding.
 */
package com.soldanor.mqtt_client.internal.io;

import java.nio.ByteBuffer;

class DecoderAdapter implements ByteDecoder {

  private final ChannelDecoder decoder;

  DecoderAdapter(ChannelDecoder decoder) {
    this.decoder = decoder;
  }

  @Override
  public ReadResult decode(ByteBuffer buffer) {
    return decoder.decodeBuffer(buffer);
  }
}
