/*
 * Ids are -1 until resume and then start at 1; after advanceTo(65534) the next id is 65535 and the
 * one after wraps to 1, skipping 0; reset brings back -1.
 */
package com.soldanor.mqtt_client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessageIdGeneratorTest {

    @Test
    void idsAreSuspendedUntilResumedAndWrapAfter65535() {
        MessageIdGenerator ids = new MessageIdGenerator();
        assertEquals(-1, (int) ids.getId());
        ids.resume();
        assertEquals(1, (int) ids.getId());
        ids.advanceTo(65534);
        assertEquals(65535, (int) ids.getId());
        assertEquals(1, (int) ids.getId());
        ids.reset();
        assertEquals(-1, (int) ids.getId());
    }
}
