/*
 * Tests TaskBuffer, which collects notifications made through one listener per slot and passes
 * none to the target until flush. Environment is given Runnable::run, so the flushed tasks run on
 * the test's thread and got is filled before flush returns.
 */
package com.soldanor.f.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.kernel.StatusCode;
import com.soldanor.kernel.util.Environment;
import com.soldanor.session.SessionListener;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.ErrorCode;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TaskBufferTest {

    @Test
    void handsOnOneNotificationPerConnectionOnceEverySlotHoldsOne() {
        final List<String> got = new ArrayList<String>();
        SessionListener target = new SessionListener() {
            public void notifyEvent(ControlSession event) { }
            public void notifyFailure(StatusCode statusCode, String statusMessage) { }
            public boolean isConnected() { return true; }
            public void notifyEnd(String cause) { got.add("end " + cause); }
            public void notifyReady(String sessionId) { got.add("ready " + sessionId); }
            public void notifyError(ErrorCode item, String message) { got.add(item + " " + message); }
            public void notifySubscribed(String name, ErrorCode item, String message) { }
            public void notifyStateChanged(String name, boolean active) { got.add(name + " " + active); }
        };
        TaskBuffer buffer = new TaskBuffer(new Environment(Runnable::run, target), 3);

        buffer.getListener(0).notifyReady("S1");
        // A subscription failure comes out as the target's notifyError ("EXPIRED late"); the
        // target's own notifySubscribed does nothing.
        buffer.getListener(1).notifySubscribed("item", ErrorCode.EXPIRED, "late");
        assertFalse(buffer.isComplete());
        buffer.getListener(2).notifyStateChanged("item", true);
        // Slot 0 already holds "ready S1"; this later call replaces it, so only "end closed" is
        // delivered for that slot.
        buffer.getListener(0).notifyEnd("closed");
        // Complete once all 3 slots hold a notification; with only slots 0 and 1 filled, it was
        // not.
        assertTrue(buffer.isComplete());
        assertTrue(got.isEmpty());

        buffer.flush();
        // Delivered in slot order 0, 1, 2.
        assertEquals(List.of("end closed", "EXPIRED late", "item true"), got);
    }
}
