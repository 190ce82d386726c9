/*
 * Supplies two BufferHolder instances: one for input, one for output.
 */
package com.soldanor.mqtt_client.buffer;

public interface BufferChannelProvider
{
    BufferHolder getInput();

    BufferHolder getOutput();
}
