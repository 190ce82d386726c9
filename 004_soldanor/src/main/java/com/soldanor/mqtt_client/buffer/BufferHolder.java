/*
 * Holds a replaceable PacketBuffer reference that is read and swapped through its accessors.
 */
package com.soldanor.mqtt_client.buffer;

public interface BufferHolder
{
    PacketBuffer getBuffer();

    void setBuffer(PacketBuffer pb);
}
