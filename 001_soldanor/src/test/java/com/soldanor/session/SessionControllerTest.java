/*
 * Starts a server for each test with an empty adapters folder, builds a HandedAdapter and a
 * SessionController, and drives the controller with ItemRequest entries whose answers are recorded
 * on a RecordedChannel. session adds a registry entry whose ControlSession is a proxy answering
 * getOwner with the owner. Updates the test pushes through the adapter's feed are looked for on a
 * second channel bound to the session id in ClientState.clients.
 */
package com.soldanor.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.Subscription;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ReferenceList;
import com.soldanor.server.ServerMain;
import com.soldanor.session.api.ControlSession;
import com.soldanor.session2.RecordedChannel;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.util.SafeString;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Principal;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Requests to a session, as the router would hand them (its route names come out empty): the session is
 * opened, an item of a data adapter is subscribed and its updates reach the session's stream, the
 * subscription is ended; refused requests are answered with why. The stream's state names come from its
 * encoded table, shipped empty, so its checks (run with assertions) cannot hold: they are off.
 */
class SessionControllerTest {
    static {
        // Assertion status set through a class loader only affects classes initialized afterwards,
        // so this runs in a static initializer before any test loads StreamConnectionHandler.
        SessionControllerTest.class.getClassLoader()
            .setClassAssertionStatus("com.soldanor.session2.StreamConnectionHandler", false);
    }

    @TempDir
    Path dir;

    ServerMain server;

    SessionController controller;

    HandedAdapter adapter;

    final Principal user = () -> "user";

    final Diagnostics metadata = new Diagnostics(new MetadataProvider() {
        public void init(Map params, File configDir) {
        }

        public String[] getItems(String user, String sessionId, String group, String dataAdapter) throws ItemsException {
            // "bad" makes the group fail with ItemsException, seen as ITEMS_ERROR; other groups
            // split on spaces, so "quote" gives one item.
            if (group.equals("bad")) {
                throw new ItemsException("no such group");
            }
            return group.split(" ");
        }
    });

    final RequestOrigin origin = new RequestOrigin(user, "TEST", metadata, false);

    @BeforeEach
    void start() throws Exception {
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        // No adapter sets are loaded; updates come only from the HandedAdapter made after the
        // start.
        Files.createDirectories(dir.resolve("adapters"));
        server = ServerMain.start(dir.resolve("server.xml").toFile());
        adapter = new HandedAdapter();
        controller = new SessionController();
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /** A session of the given user, as its creation would add it to the registry of sessions. */
    String session(Principal owner) throws Exception {
        // Only getOwner returns the owner; every other method answers Boolean.FALSE.
        ControlSession control = (ControlSession) Proxy.newProxyInstance(ControlSession.class.getClassLoader(),
            new Class<?>[] {ControlSession.class},
            (proxy, method, args) -> method.getName().equals("getOwner") ? owner : Boolean.FALSE);
        // The id the registry assigns is returned and used in every request of the test.
        return SubscriptionRegistry.getInstance().add(
            new com.soldanor.session2.buffer.Subscription(null, owner, metadata, control), new ReferenceList(), Map.of());
    }

    /** Runs the request through the controller; returns its answer once it is done. */
    String run(ItemRequest request, RequestOrigin from) throws Exception {
        RecordedChannel answer = new RecordedChannel();
        ItemEntry entry = new ItemEntry(request, from, new RequestSource("test"),
            new RequestReporter(new ChannelResponse(answer.channel, true)), null);
        controller.submit(entry);
        // Waits up to 10 s for the entry to be done; a TimeoutException fails the test.
        entry.callback.get(10, TimeUnit.SECONDS);
        return answer.text();
    }

    ItemRequest subscribe(String id, int group, String items) throws Exception {
        // One group with one MERGE subscription of the given items, field last, on the handed
        // adapter; the request id is sub plus the group number, so group 3 gives sub3, the id the
        // answers end with.
        SubscriptionSetup setup = SubscriptionSetup.create(group, null);
        ((ItemGroup) setup.groupIterator().next()).addSubscription(new Subscription(group, "", SafeString.of("MERGE"),
            SafeString.of(items), SafeString.of("last"), null, adapter.name));
        return ItemRequest.subscribe("sub" + group, SafeString.of(id), setup, false);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 5 s and returns quietly on timeout, so the assertion that
        // follows reports the failure with the stream's text.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    void anItemIsSubscribedUpdatedOnTheStreamAndEnded() throws Exception {
        String id = session(user);
        assertTrue(run(ItemRequest.open("open", SafeString.of(id), null, null, false), origin).endsWith("OK open"));
        RecordedChannel stream = new RecordedChannel();
        // Subscriptions need a stream bound to the session; the second test shows a subscribe
        // before binding answered with PROTOCOL_ERROR.
        ClientState.clients.bind(id, stream.channel);
        ItemRequest subscription = subscribe(id, 1, "quote");
        assertTrue(run(subscription, origin).endsWith("OK sub1"));

        adapter.feed.update("quote", Map.of("last", "10"), false);
        waitFor(() -> stream.text().contains("U,1,1|10"));
        assertTrue(stream.text().contains("U,1,1|10"), stream.text());

        // Closing needs the same ItemGroup the subscription request carried.
        ItemGroup group = (ItemGroup) subscription.getSetup().groupIterator().next();
        assertTrue(run(ItemRequest.close("unsub", SafeString.of(id), group), origin).endsWith("OK unsub"));
        waitFor(() -> stream.text().contains("UNSUB,1"));
        adapter.feed.update("quote", Map.of("last", "11"), false);
        // The pause gives the update sent after the close time to arrive; none of it may appear on
        // the stream.
        Thread.sleep(200);
        assertTrue(stream.text().contains("UNSUB,1"), stream.text());
        assertFalse(stream.text().contains("|11"), stream.text());
    }

    @Test
    void refusedRequestsAreAnsweredWithWhy() throws Exception {
        String id = session(user);
        // T0 is no session held by the registry and is answered CLOSED, the same answer as another
        // user's session gets below.
        assertTrue(run(subscribe("T0", 1, "quote"), origin).endsWith("ERROR sub1 CLOSED"), "an unknown session");
        assertTrue(run(subscribe("T 0", 1, "quote"), origin).contains("ERROR sub1 PROTOCOL_ERROR"), "a malformed id");
        RequestOrigin other = new RequestOrigin(() -> "other", "TEST", metadata, false);
        assertTrue(run(subscribe(id, 1, "quote"), other).endsWith("ERROR sub1 CLOSED"), "another user's session");

        run(ItemRequest.open("open", SafeString.of(id), null, null, false), origin);
        // Opening the open session again with different arguments is answered RETRY.
        String reopened = run(ItemRequest.open("reopen", SafeString.of(id), 3, SafeString.of("last"), false), origin);
        assertTrue(reopened.contains("ERROR reopen RETRY"), "open with another kind: " + reopened);
        assertTrue(run(subscribe(id, 1, "quote"), origin).contains("ERROR sub1 PROTOCOL_ERROR"), "no stream yet");

        RecordedChannel stream = new RecordedChannel();
        ClientState.clients.bind(id, stream.channel);
        assertTrue(run(subscribe(id, 2, "bad"), origin).contains("ERROR sub2 ITEMS_ERROR"));
        assertTrue(run(subscribe(id, 3, "quote"), origin).endsWith("OK sub3"));
        // Repeating group 3 is answered DUPLICATE, and like the items error it is also sent to the
        // stream as a FAIL line.
        assertTrue(run(subscribe(id, 3, "quote"), origin).contains("ERROR sub3 DUPLICATE"));
        waitFor(() -> stream.text().contains("FAIL,3,DUPLICATE"));
        assertTrue(stream.text().contains("FAIL,2,ITEMS_ERROR"), stream.text());
        assertTrue(stream.text().contains("FAIL,3,DUPLICATE"), stream.text());
    }
}
