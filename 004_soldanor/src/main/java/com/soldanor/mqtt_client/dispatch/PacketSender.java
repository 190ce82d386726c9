package com.soldanor.mqtt_client.dispatch;

import com.soldanor.mqtt_client.packet.ControlPacket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public interface PacketSender {

    /**
     * Schedule a "send with completion callback" task
     * 
     * @param scheduler the scheduler to use
     * @param delay the delay
     * @param timeUnit the time unit for the delay
     * @param completionListener the completion stage to use
     */
    void scheduleWithCallback(ScheduledExecutorService scheduler, long delay, TimeUnit timeUnit, CompletionListener completionListener);

    /**
     * Send a packet with completion callback
     * 
     * @param packet the packet to send
     * @param completionListener the completion stage to apply on completion
     */
    void sendWithCallback(ControlPacket packet, CompletionListener completionListener);

    /**
     * Stop sending on this connection
     */
    void stop();

}
