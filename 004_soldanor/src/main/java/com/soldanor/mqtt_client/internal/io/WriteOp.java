/*
 * Holds one outgoing packet. The constructor encodes it and makes a first transfer into the
 * completion buffer. Each write() moves more encoded bytes while any remain, returns needWrite
 * while the completion buffer still holds bytes, and returns completed once both are empty.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;
import com.soldanor.mqtt_client.packet.ControlPacket;

import java.nio.ByteBuffer;

final class WriteOp {

  private final ControlPacket packet;
  private final ByteBuffer buffer;
  private final PacketBuffer completion;
  private final ByteTransfer writer;

  WriteOp(PacketBuffer completion, ControlPacket packet) {
    this(completion, packet, new PlainTransfer());
  }

  WriteOp(PacketBuffer completion, ControlPacket packet, ByteTransfer writer) {
    this.packet = packet;
    this.completion = completion;
    this.buffer = ByteBuffer.wrap(this.packet.encode());
    this.writer = writer;
    // The result of this first transfer is dropped; write() carries on with whatever is left.
    writer.transfer(this.buffer, this.completion);
  }

  WriteResult write() {
    WriteResult result;
    if (buffer.hasRemaining()) {
      completion.compact();

      result = writer.transfer(buffer, completion);

      return result;
    }

    if (completion.hasRemaining()) {
      return WriteResult.needWrite;
    }

    return WriteResult.completed;
  }

  ControlPacket getPacket() {
    return packet;
  }

  protected PacketBuffer getCompletion() {
    return completion;
  }

}
