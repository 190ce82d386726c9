/*
 * Periodic check scheduled by KeepAliveMonitor. Under the monitor's lock it measures the time
 * since the last activity, reports a missing ping response, and sends a PINGREQ through the sender
 * once the connection has been idle long enough.
 */
package com.soldanor.mqtt_client.internal;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.PingReq;

class PingTask implements Runnable {
    final KeepAliveMonitor monitor;

    PingTask(KeepAliveMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        final boolean _debugEnabled_ = ClientSettings.debugEnabled;

        KeepAliveMonitor.getLock(monitor).lock();
        try {
            long elapsedMillis = System.currentTimeMillis() - KeepAliveMonitor.getLastActivity(monitor);

            // A ping is outstanding and the connection has been idle for twice the keep-alive,
            // which is 120000 ms for a 60000 ms keep-alive. Unless ClientSettings.debugEnabled is
            // set, the run ends after the report.
            if (KeepAliveMonitor.getPendingPingCount(monitor) > 0 && elapsedMillis >= 2l * KeepAliveMonitor.getKeepAliveMillis(monitor)) {
                KeepAliveMonitor.getSender(monitor).onStatus(ConnectionStatus.noPingResponse());
                if (!_debugEnabled_) {
                    return;
                }
            }

            // The connection has been idle for at least half the keep-alive, 30000 ms for 60000.
            // Each later run pings again and raises the count until markActivity resets both.
            if (elapsedMillis >= KeepAliveMonitor.getKeepAliveMillis(monitor) / 2l) {
                KeepAliveMonitor.incrementPendingPings(monitor);
                KeepAliveMonitor.getSender(monitor).onPacketReceived(new PingReq());
            }

        } finally {
            KeepAliveMonitor.getLock(monitor).unlock();
        }
    }
}
