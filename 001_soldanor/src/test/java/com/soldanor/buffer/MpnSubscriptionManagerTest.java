/*
 * Starts a server with MPN enabled and max_device_states set to 2, pointing its push service
 * address at a local PushServiceStandIn. Each test gets a fresh MpnSubscriptionManager around a
 * SessionSubscriptions table for S1. Its metadata provider records every notification in told;
 * when failure is set, notifyNewTables throws it, a NotificationException as is and anything else
 * cast to RuntimeException. The tests cover device storage under the state cap, the order of table
 * and close notifications, and what remains in the table when notifying fails.
 */
package com.soldanor.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.g.cache.CacheException;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.mpn.RequestException;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.server.ServerMain;
import com.soldanor.session.SessionException;
import com.soldanor.stubs.PushServiceStandIn;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.table.internal.TableDescriptor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session's MPN side on a server started with MPN on: the session's devices and their states, kept within
 * the MPN settings the start registers, and the session's tables and close told to its metadata adapter in turn.
 */
class MpnSubscriptionManagerTest {
    @TempDir
    static Path dir;

    static PushServiceStandIn service;

    static ServerMain server;

    /** What the metadata adapter was told; failure makes its table notifications fail. */
    final List<String> told = new ArrayList<String>();

    /**
     * Null lets notifications succeed. Otherwise it must be a NotificationException or a
     * RuntimeException, because any other type fails the cast.
     */
    Exception failure;

    /**
     * processSubscription fills this session table; the failure test checks that a group is left
     * out of it.
     */
    final SessionSubscriptions table = new SessionSubscriptions("S1");

    final MpnSubscriptionManager manager;

    MpnSubscriptionManagerTest() throws Exception {
        final Diagnostics metadata = new Diagnostics(new MetadataProvider() {
            public void init(Map params, File configDir) {
            }

            public boolean wantsTablesNotification(String user) {
                return true;
            }

            public void notifyNewTables(String user, String sessionId, TableDescriptor[] tables)
                    throws NotificationException {
                if (failure instanceof NotificationException) {
                    throw (NotificationException) failure;
                } else if (failure != null) {
                    throw (RuntimeException) failure;
                }
                told.add("tables of " + user + " in " + sessionId);
            }

            public void notifyTablesClose(String sessionId, TableDescriptor[] tables) {
                told.add("tables closed in " + sessionId);
            }

            public void notifySessionClose(String sessionId) {
                told.add("closed " + sessionId);
            }
        });
        // Reuses the session helper from ItemRequestQueueTest: user "user", adapter set DEMO,
        // session S1.
        manager = new MpnSubscriptionManager(table, ItemRequestQueueTest.session(metadata));
    }

    @BeforeAll
    static void start() throws Exception {
        service = new PushServiceStandIn(0);
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>").replace("127.0.0.1:8089", "127.0.0.1:" + service.getPort())
            .replace("<enabled>false</enabled>", "<enabled>true</enabled><max_device_states>2</max_device_states>"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"));
        Files.createDirectories(dir.resolve("adapters"));
        server = ServerMain.start(dir.resolve("server.xml").toFile());
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        service.stop();
    }

    @Test
    void keepsTheSessionsDevicesAndTheirLatestStatesWithinTheMpnSettings() throws Exception {
        assertFalse(MpnRegistry.getInstance().isStopped());
        // the settings were registered by the start: Singleton.get logs no error for them
        String log = Files.readString(dir.resolve("logs/server.log"));
        // The whole log is passed as the assertion message, so a failure shows what was logged.
        assertFalse(log.contains("com.soldanor.registry.SingletonException"), log);
        MpnDeviceInfo[] devices = {new MpnDeviceInfo() { }, new MpnDeviceInfo() { }, new MpnDeviceInfo() { },
            new MpnDeviceInfo() { }};
        manager.putDevice("d0", devices[0]);
        assertSame(devices[0], manager.getDevice("d0"));
        // All four devices are made active, although the cap is two.
        for (MpnDeviceInfo device : devices) {
            manager.setDeviceState(device, true);
        }
        // the settings keep two states, and the one set last: the oldest is forgotten
        assertFalse(manager.isActive(devices[0]));
        assertTrue(manager.isActive(devices[1]) && manager.isActive(devices[3]));
        // Clearing a kept device's state makes it inactive.
        manager.setDeviceState(devices[3], false);
        assertFalse(manager.isActive(devices[3]));
    }

    @Test
    void tellsTheAdapterOfTheSessionsTablesAndThenOfItsClose() throws Exception {
        // the mode names come out empty from their table: a request is an addition and a removal at once
        assertNull(manager.processSubscription(SubscriptionSetup.create(7, null)));
        final List<String> ran = new ArrayList<String>();
        // By the time the callback runs, told holds the new tables, the tables' close and the
        // session close, in that order.
        manager.runOnConnection(() -> ran.add("callback"));
        assertEquals(Arrays.asList("tables of user in S1", "tables closed in S1", "closed S1"), told);
        assertEquals(Arrays.asList("callback"), ran);
    }

    @Test
    void givesBackTheGroupOfATableTheAdapterFailedOn() throws Exception {
        SubscriptionSetup setup = SubscriptionSetup.create(7, null);
        // The setup's group is kept so the test can check afterwards that it is absent from the
        // session table.
        ItemGroup group = (ItemGroup) setup.groupIterator().next();
        failure = new IllegalStateException("adapter broke");
        // A RuntimeException from the adapter comes out as RequestException.
        assertThrows(RequestException.class, () -> manager.processSubscription(setup));
        // After the failure, the session table holds no entry for the group.
        assertNull(table.findGroup(group));
        failure = new NotificationException("not now");
        // A NotificationException from the adapter comes out as SessionException.
        assertThrows(SessionException.class, () -> manager.processSubscription(SubscriptionSetup.create(8, null)));
        // Neither failed call adds anything to told.
        assertTrue(told.isEmpty(), told.toString());
        // an MPN activation names a group of the session's table: there is none
        assertThrows(CacheException.class, () -> manager.subscribeAll(SubscriptionSetup.create(7, null)));
    }
}
