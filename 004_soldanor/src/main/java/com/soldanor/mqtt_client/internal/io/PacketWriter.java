/*
 * Sends each write through the PacketReader's wrap, so the bytes are encrypted by the same
 * SSLEngine and the target is left flipped, ready for the channel write.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.PacketBuffer;

import java.nio.ByteBuffer;

/**
 * ByteTransfer that encrypts the bytes into TLS records.
 */
class PacketWriter implements ByteTransfer {

    private final PacketReader reader;

    PacketWriter(PacketReader reader) {
        this.reader = reader;
    }

    @Override
    public WriteResult transfer(ByteBuffer byteBuffer, PacketBuffer packetBuffer) {
        return reader.wrap(byteBuffer, packetBuffer);
    }
}
