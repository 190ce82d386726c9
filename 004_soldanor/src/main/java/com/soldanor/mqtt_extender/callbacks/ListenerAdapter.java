package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_extender.json.packet.JsonControlPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The answers a session waits for from its client (PUBACK, PUBREC, PUBREL, PUBCOMP in JSON form), by
 * packet id: an answer runs, through the runner, the handler that waits for its id.
 */
class ListenerAdapter {

    private final Runner runner;
    private final Map<Integer, ResponseWaiter<?>> waiters = new ConcurrentHashMap<>();

    ListenerAdapter(Runner runner) {
        this.runner = runner;
    }

    <T> ResponseWaiter<T> waitFor(Integer packetId) {
        return new ResponseWaiter<>(this, packetId);
    }

    void register(Integer packetId, ResponseWaiter<?> waiter) {
        waiters.put(packetId, waiter);
    }

    /**
     * @return false if nothing waited for the packet id.
     */
    @SuppressWarnings("unchecked")
    boolean deliver(JsonControlPacket packet) {
        ResponseWaiter<JsonControlPacket> waiter = (ResponseWaiter<JsonControlPacket>) waiters.remove(packet.getPacketId());
        if (waiter == null) {
            return false;
        }
        runner.run(() -> waiter.handle(packet));
        return true;
    }

    void cancelAll() {
        waiters.clear();
    }
}
