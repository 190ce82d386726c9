/*
 * Runs the LoadCache entry point with standard output captured, then checks what a cache keeps
 * after a failed load. The second test's loader throws on its first call and afterwards returns
 * the context it is handed; the assertions show that this context equals the key.
 */
package com.soldanor.mqtt_extender.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LoadCacheTest {

    @Test
    void benchmarkRunsToTheEndLoadingTheKeyOnce() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            LoadCache.main(new String[0]);
        } finally {
            // Restored in finally so later tests print normally even if main throws.
            System.setOut(out);
        }
        // a million concurrent getOrLoad calls of one key: one load, reported by the loader
        assertEquals("1", printed.toString().trim());
    }

    @Test
    void failedLoadIsDroppedAndRetried() {
        // A one-element array counts loader calls, since the anonymous class may only capture
        // effectively final locals.
        final int[] calls = new int[1];
        LoadCache<String, String, String, String> cache = new LoadCache<>(new StringLoader() {
            @Override
            public String load(String key, String context) {
                // Post-increment means only the first call sees 0 and throws.
                if (calls[0]++ == 0) {
                    throw new IllegalStateException("first");
                }
                return context;
            }
        });
        try {
            cache.getOrLoad("k");
        } catch (IllegalStateException expected) {
        }
        // The failed load leaves no entry behind.
        assertNull(cache.getIfPresent("k"));
        // The retry calls the loader again (second call), which succeeds.
        assertEquals("k", cache.getOrLoad("k"));
        assertEquals("k", cache.remove("k"));
        assertNull(cache.getIfPresent("k"));
    }
}
