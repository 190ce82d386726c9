/*
 * Declares scheduling on a caller-supplied ScheduledExecutorService after a delay, sending
 * ControlPackets, and cancelling; scheduling and sending each take a ChannelListener.
 */
package com.soldanor.mqtt_client.buffer;

import com.soldanor.mqtt_client.packet.ControlPacket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public interface PacketScheduler
{
    void schedule(ScheduledExecutorService ses, final long delay, final TimeUnit unit, final ChannelListener listener);

    void send(ControlPacket packet, ChannelListener listener);

    void cancel();
}
