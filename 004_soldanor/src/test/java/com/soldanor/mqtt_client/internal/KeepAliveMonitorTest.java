/*
 * Checks that a keep-alive monitor driven by a one-thread scheduler first sends a PINGREQ when the
 * connection is idle and then, with no PINGRESP ever fed back, reports a no-ping-response status.
 * A single queue collects both the statuses and the packet types the listener is handed, so the
 * test reads them in the order they happened.
 */
package com.soldanor.mqtt_client.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.packet.ControlPacket;
import com.soldanor.mqtt_client.packet.ControlPacketType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class KeepAliveMonitorTest {

    @Test
    void missingPingResponseClosesTheConnection() throws Exception {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        // Statuses and packet types share one queue so their relative order is kept. onPacketSent
        // records nothing, so the PINGREQ the test expects has to reach the queue through
        // onPacketReceived.
        StatusListener sender = new StatusListener() {
            public void onStatus(ConnectionStatus status) { events.add(status); }
            public void onPacketSent(ControlPacket packet) {}
            public void onPacketReceived(ControlPacket packet) { events.add(packet.getType()); }
            public String getName() { return "test"; }
        };
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        try {
            // The keep-alive given is 1, and the time limits below are set against it: 2 seconds
            // for the first PINGREQ and 4 seconds overall for the status.
            KeepAliveMonitor monitor = new KeepAliveMonitor(sender, 1, scheduler);
            monitor.start();
            // idle for half the keep-alive: a PINGREQ goes out
            assertEquals(ControlPacketType.PINGREQ, events.poll(2, TimeUnit.SECONDS));
            // no PINGRESP within twice the keep-alive: the connection is given up
            Object event;
            // One deadline covers the whole wait, and each poll gets only what is left of it, so
            // repeated PINGREQs cannot stretch the test past 4 seconds.
            long deadline = System.currentTimeMillis() + 4000;
            // PINGREQs sent again while waiting are skipped. A timed-out poll returns null, which
            // ends the loop and fails the assertion with "got null".
            do {
                event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            } while (event == ControlPacketType.PINGREQ);
            // The check is by identity, so it passes only when noPingResponse() hands back the
            // very object the monitor reported.
            assertTrue(event == ConnectionStatus.noPingResponse(), "got " + event);
            monitor.stop();
        } finally {
            // Shutting the scheduler down in finally stops its thread even when an assertion fails
            // before monitor.stop() is reached.
            scheduler.shutdownNow();
        }
    }
}
