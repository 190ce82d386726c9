package com.soldanor.mpn.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mpn.BadRequestException;
import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.PushRequest;
import com.soldanor.mpn.device.DetailedNotification;
import com.soldanor.mpn.device.ListNotification;
import com.soldanor.mpn.device.MessageNotification;
import com.soldanor.mpn.device.MpnDeviceManager;
import com.soldanor.mpn.device.Notification;
import com.soldanor.mpn.device.Request;
import com.soldanor.mpn.device.RequestListener;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.request.RequestTask;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.server.ServerMain;
import com.soldanor.session.RequestSession;
import com.soldanor.stubs.PushServiceStandIn;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.RequestParameters;
import com.soldanor.util.SafeString;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MpnRegistryTest {

    /** A client session as the registry sees it: hears when its requests end. */
    static class Session implements RequestSession {
        /**
         * requestDone feeds this queue, which register polls for up to 10 seconds.
         */
        final BlockingQueue<RequestTask> done = new LinkedBlockingQueue<RequestTask>();

        public void addRequest(RequestTask task) {
        }

        public void requestDone(RequestTask task) {
            done.add(task);
        }

        public String getSessionId() {
            return "S1";
        }
    }

    @TempDir
    Path dir;

    PushServiceStandIn service;

    ServerMain server;

    final Session session = new Session();

    /** Items and tokens of this test only (the store may hold those of others). */
    final String own = "-" + UUID.randomUUID();

    /**
     * The timer is a daemon, so it does not keep the JVM alive; it is handed to each submitted
     * request and cancelled in stop.
     */
    final Timer timer = new Timer(true);

    MpnDeviceManager manager;

    @BeforeEach
    void start() throws Exception {
        service = new PushServiceStandIn(0);
        // String.replace switches on every disabled enabled element, not only the first.
        String conf = Files.readString(Path.of("conf/server.xml")).replace("<port>8080</port>", "<port>0</port>")
            .replace("<enabled>false</enabled>", "<enabled>true</enabled>");
        Files.writeString(dir.resolve("server.xml"), conf.replace("127.0.0.1:8089", "127.0.0.1:" + service.getPort()));
        Files.createDirectories(dir.resolve("adapters/demo"));
        // REPLACE_EXISTING keeps the copy from failing if the file is already there.
        Files.copy(Path.of("conf/adapters/demo/adapters.xml"), dir.resolve("adapters/demo/adapters.xml"),
            StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        startServer();
    }

    void startServer() throws Exception {
        server = ServerMain.start(dir.resolve("server.xml").toFile());
        // The manager is built after the server start, on the registry instance obtained once the
        // start has run.
        manager = new MpnDeviceManager(registry());
    }

    @AfterEach
    void stop() throws Exception {
        manager.close();
        timer.cancel();
        server.close();
        service.stop();
        // the MPN singletons were registered by the start: Singleton.get logs no error for them
        String log = Files.readString(dir.resolve("logs/server.log"));
        // The log is passed as the assertion message, so a failure shows the whole file.
        assertFalse(log.contains("com.soldanor.registry.SingletonException"), log);
    }

    MpnRegistry registry() {
        return MpnRegistry.getInstance();
    }

    /** A registration as a client session sends it. */
    RequestTask register(String platform, String token, String newToken) throws Exception {
        RequestParameters p = new RequestParameters();
        p.setPlatform(SafeString.valueOf(platform));
        p.setApplicationId(SafeString.valueOf("app"));
        // A null token stays null, which is how the test sends a registration without one;
        // otherwise the suffix is appended, so t1 becomes t1 followed by own.
        p.setDeviceToken(token == null ? null : SafeString.valueOf(token + own));
        p.setNewDeviceToken(newToken == null ? null : SafeString.valueOf(newToken + own));
        // The answer comes asynchronously through requestDone, so register waits on the session
        // queue rather than on a return value.
        registry().handleRequest(null, new MpnRequest(p, null), session);
        RequestTask task = session.done.poll(10, TimeUnit.SECONDS);
        assertNotNull(task, "request not answered");
        return task;
    }

    String registered(String platform, String token) throws Exception {
        RequestTask task = register(platform, token, null);
        // On failure, the assertion message shows the task's error.
        assertInstanceOf(DetailedNotification.class, task.getResult(), String.valueOf(task.getError()));
        // The notification text is the device id that the later calls use.
        return ((DetailedNotification) task.getResult()).text;
    }

    /**
     * Stores a subscription of the device and starts it on this module, as the device manager does
     * after an activation (its own activation path refuses every mode while its string table is empty).
     */
    String subscribe(String deviceId, String item, String trigger, String format) throws Exception {
        MpnDatabase db = registry().getDatabase();
        Transaction tx = db.begin();
        // The item name carries the suffix, and the subscription is tied to the device read in the
        // same transaction.
        String id = db.createSubscription(tx, db.getDevice(tx, deviceId), "DEMO", "DEFAULT", "g", Arrays.asList(item + own),
            Arrays.asList(0), Arrays.asList(0L), "s", Arrays.asList("price"), "MERGE", trigger, format)
            .getSubscriptionId();
        // The start command is processed inside the open transaction, before the commit.
        registry().processCommand(tx, db.createCommand(CommandType.startSubscription, deviceId, id));
        db.commit(tx);
        return id;
    }

    /** Runs a request through the device manager; its result, or its error. */
    Object run(PushRequest push) throws Exception {
        // Whichever listener callback fires first puts its argument here; run returns that one and
        // ignores any that come later.
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
        Request request = new Request(push, null, null, new RequestListener() {
            public void onNotification(Request r, Notification n) {
                outcome.add(n);
            }

            public void onSubscriptionUpdate(Request r, ProtocolException e) {
                outcome.add(e);
            }

            public void onMessageUpdate(Request r, BadRequestException e) {
                outcome.add(e);
            }

            public void onStatusUpdate(Request r, DeviceStatusUpdate e) {
                outcome.add(e);
            }

            public void onFailure(Request r, Throwable e) {
                outcome.add(e);
            }

            public void onComplete(Request r) {
            }
        });
        // The request is submitted with the timer and a 10000 ms limit before the manager receives
        // it.
        request.submit(timer, 10000);
        manager.processRequest(request);
        Object o = outcome.poll(10, TimeUnit.SECONDS);
        assertNotNull(o, "request not answered");
        return o;
    }

    AbstractDevice device(String deviceId) throws Exception {
        MpnDatabase db = registry().getDatabase();
        Transaction tx = db.begin();
        try {
            return db.getDevice(tx, deviceId);
        } finally {
            // The transaction only reads, so it is rolled back once the device has been fetched.
            db.rollback(tx);
        }
    }

    void update(String item, String price) {
        registry().getEventHub().publish("DEMO", "DEFAULT", item + own, Collections.singletonMap("price", price));
    }

    String nextSent() throws Exception {
        // Waits up to 100 × 50 ms, that is 5 seconds, for a first push; null means none arrived.
        for (int i = 0; i < 100 && service.received().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return service.received().isEmpty() ? null : service.received().get(0).toString();
    }

    @Test
    void registersADeviceAndUpdatesItsTokenAndRefusesOneWithoutToken() throws Exception {
        String deviceId = registered("Google", "t1");
        assertEquals("t1" + own, device(deviceId).getDeviceToken());

        // Sending the old token with a new one keeps the device id and replaces the stored token.
        RequestTask again = register("Google", "t1", "t2");
        assertEquals(deviceId, ((DetailedNotification) again.getResult()).text, String.valueOf(again.getError()));
        assertEquals("t2" + own, device(deviceId).getDeviceToken());

        // A registration with no token fails with a BadRequestException instead of a result.
        assertInstanceOf(BadRequestException.class, register("Google", null, null).getError());
    }

    @Test
    void sendsEachUpdateOrOnlyThoseWhereTheTriggerHoldsInTheFormat() throws Exception {
        String deviceId = registered("Google", "t1");
        subscribe(deviceId, "item1", null, "{\"notification\":{\"title\":\"Price ${price}\"}}");
        // The trigger holds only for prices above 10, and $[1] in the format is filled with the
        // price.
        subscribe(deviceId, "item2", "Double.parseDouble(${price}) > 10", "{\"data\":{\"alert\":\"$[1]\"}}");

        update("item1", "5");
        assertEquals("POST /fcm {\"message\":{\"notification\":{\"title\":\"Price 5\"},\"token\":\"t1" + own + "\"}}",
            nextSent());
        update("item2", "5");
        // The price 5 fails the trigger and 12 passes it, so item2 adds only one push.
        update("item2", "12");
        Thread.sleep(300);
        // Two pushes in all: item1's, and item2's at price 12.
        assertEquals(2, service.received().size());
        assertTrue(service.received().get(1).body.contains("\"alert\":\"12\""), service.received().get(1).body);
    }

    @Test
    void deactivatesOneOrAllSubscriptionsAndResetsTheBadgeOfKnownDevicesOnly() throws Exception {
        String deviceId = registered("Apple", "t1");
        String first = subscribe(deviceId, "item1", null, "{\"aps\":{\"alert\":\"${price}\"}}");
        String second = subscribe(deviceId, "item2", null, "{\"aps\":{\"alert\":\"B${price}\"}}");

        // Naming one subscription deactivates only that one and answers with its id.
        assertEquals(Collections.singletonList(first),
            ((ListNotification) run(PushRequest.forSubscriptionStatus(deviceId, first, null))).items);
        Thread.sleep(300); // the stop command runs right after the answer
        update("item1", "5");
        // A null subscription id deactivates all that remain, here only the second.
        assertEquals(Collections.singletonList(second),
            ((ListNotification) run(PushRequest.forSubscriptionStatus(deviceId, null, null))).items);
        Thread.sleep(300);
        update("item2", "5");
        Thread.sleep(300);
        assertTrue(service.received().isEmpty(), service.received().toString());
        assertEquals(0, device(deviceId).getSubscriptions().size());

        assertEquals(deviceId, ((MessageNotification) run(PushRequest.forDevice(deviceId))).message);
        // Unknown device ids and unknown subscription ids are answered with their own error codes.
        assertEquals(ErrorCode.UNKNOWN_DEVICE, ((ProtocolException) run(PushRequest.forDevice("none"))).getErrorCode());
        assertEquals(ErrorCode.INVALID_SUBSCRIPTION,
            ((ProtocolException) run(PushRequest.forSubscriptionStatus(deviceId, "none", null))).getErrorCode());
    }

    @Test
    void aRequestIsAnsweredWithAnErrorWhenTheStoreIsLost() throws Exception {
        String deviceId = registered("Apple", "t1");
        String url = "jdbc:h2:file:" + new File(MpnRegistry.config.databaseDir, "mpndb").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url)) {
            // SHUTDOWN closes the H2 database and, with it, the store's open connections.
            c.createStatement().execute("SHUTDOWN");
        }
        // the store's connections are closed, and it can open none while this one holds the database
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().execute("SET EXCLUSIVE 1");
            // The request still gets an answer, a device status update, even though the store
            // cannot be reached.
            assertInstanceOf(DeviceStatusUpdate.class, run(PushRequest.forDevice(deviceId)));
        }
    }

    @Test
    void devicesAndSubscriptionsComeBackFromTheStoreAtTheNextStart() throws Exception {
        String deviceId = registered("Google", "t1");
        subscribe(deviceId, "item1", null, "{\"notification\":{\"title\":\"${price}\"}}");
        // The module id is taken before the restart to check that the new server runs as a new
        // module.
        String module = registry().getModuleId();
        server.close();
        manager.close();

        startServer();
        assertTrue(!module.equals(registry().getModuleId()));
        // Republishes every 50 ms, for up to 5 seconds, until a push from the restored
        // subscription arrives.
        for (int i = 0; i < 100 && service.received().isEmpty(); i++) {
            update("item1", "7");
            Thread.sleep(50);
        }
        assertTrue(nextSent().contains("\"title\":\"7\""), String.valueOf(nextSent()));
        // The restored device now belongs to the new module.
        assertEquals(registry().getModuleId(), device(deviceId).getModule().getModuleId());
    }
}
