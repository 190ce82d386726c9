/*
 * Starts a server from a copy of the shipped configuration, attaches a monitoring log item to the
 * logging bridge, and logs one warning with arguments. It then waits for the item to pass the
 * warning on as an update whose fields hold the formatted message and the logging thread's name.
 * The item is detached and the server closed in the finally block.
 */
package com.soldanor.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.init.Logger;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.server.ServerMain;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The monitoring log items are the clients of the logging bridge: the server's log lines reach their listener. */
class LogSubscriptionTest {
    @TempDir
    Path dir;

    @Test
    void serverLogLineReachesTheMonitoringLogItemWithItsArgumentsFilled() throws Exception {
        // Port 0 lets the server take any free port.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>"));
        Files.createDirectories(dir.resolve("adapters"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"));
        ServerMain server = ServerMain.start(dir.resolve("server.xml").toFile());
        ItemSubscriptionProviderTest.Updates updates = new ItemSubscriptionProviderTest.Updates();
        ItemSubscriptionProvider provider = new ItemSubscriptionProvider("MONITOR");
        provider.setListener(updates);
        DirectSubscription item = new DirectSubscription(provider, "log", true);
        ProducerAppenderBridge.getMyInstance().addListener(item);
        try {
            // The two arguments fill the two placeholders, giving sessions over 90 of 100.
            Logger.getLogger("com.soldanor.test").warn("sessions over {} of {}", new Object[] {90, 100});
            Map fields = null;
            for (long end = System.currentTimeMillis() + 5000; fields == null && System.currentTimeMillis() < end;) {
                Thread.sleep(20);
                // toArray takes a consistent copy of the synchronized list while updates keep
                // arriving.
                for (Object[] update : updates.smart.toArray(new Object[0][])) {
                    // Other server log lines reach the item too, so only the one starting with
                    // sessions is taken.
                    if (((Map) update[1]).get("MESSAGE").toString().startsWith("sessions")) {
                        fields = (Map) update[1];
                    }
                }
            }
            assertEquals("sessions over 90 of 100", fields.get("MESSAGE"));
            // The thread field names the thread that called warn, which here is the test thread.
            assertEquals(Thread.currentThread().getName(), fields.get("THREAD"));
        } finally {
            ProducerAppenderBridge.getMyInstance().removeListener(item);
            server.close();
        }
    }
}
