/*
 * Starts one server for all tests from a copy of conf/server.xml with port 0, in a temp directory.
 * Each test sends messages through an ItemRequestQueue for session S1, whose metadata provider
 * records the messages it accepts and refuses "refused". A proxy SessionController sends open to
 * the queue's subscribe and records every other call, with its arguments, in the same blocking
 * queue. The tests therefore read one interleaved order of adapter deliveries and controller
 * calls. take waits up to ten seconds per event and gets null on a timeout, so a missing event
 * shows up as a mismatch.
 */
package com.soldanor.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.core.SequenceNames;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.server.ServerMain;
import com.soldanor.session.api.SessionController;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.KeyNotFoundException;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.util.SafeString;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session's client messages reach its metadata adapter in the order of their sequence, on the worker group
 * the start hands the sessions; the session controller is told how each came out.
 */
class ItemRequestQueueTest {
    @TempDir
    static Path dir;

    static ServerMain server;

    /** What the metadata adapter was handed, and what the session controller was told. */
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /**
     * A field initializer, so each test instance, one per test method under JUnit's default
     * lifecycle, gets a fresh queue with no sequence history.
     */
    final ItemRequestQueue queue = new ItemRequestQueue(session(new Diagnostics(new MetadataProvider() {
        public void init(Map params, File configDir) {
        }

        public void notifyUserMessage(String user, String sessionId, String message) throws CreditsException {
            if (message.equals("refused")) {
                // This refusal reaches the controller as ADAPTER_ERROR, as the second test
                // asserts.
                throw new CreditsException(-5, "not allowed", "no");
            }
            events.add(message);
        }
    })));

    /** The session S1 of "user" on the adapter set DEMO. */
    static SubscriptionRequest session(final Diagnostics metadata) {
        return new SubscriptionRequest() {
            public SafeString getUser() { return SafeString.of("user"); }
            public String getKey() { return "DEMO"; }
            public Diagnostics getMetadata() { return metadata; }
            public boolean isRawAllowed() { return false; }
            public String getSessionId() { return "S1"; }
        };
    }

    /** The session engine's side: a message it is handed goes to the queue's metadata adapter. */
    final SessionController controller = (SessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {SessionController.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "open":
                    return queue.subscribe((SafeString) args[0], "S1");
                case "getSession":
                    return new Session("S1", new Ratio());
                default:
                    // Other calls are recorded as the method name plus its argument list, for
                    // example "register[S, 1]".
                    events.add(method.getName() + Arrays.asList(args));
                    return null;
            }
        });

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"));
        Files.createDirectories(dir.resolve("adapters"));
        // The server is shared by every test in the class and closed once, in stop.
        server = ServerMain.start(dir.resolve("server.xml").toFile());
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    void send(String message, String sequence, Integer progressive, Long timeout) throws Exception {
        // The timeout is how long a message waits for earlier ones in its sequence; the third test
        // relies on a 200 ms value.
        queue.requestItem(SafeString.of(message), sequence, progressive, false, timeout, true, controller);
    }

    List<String> take(int count) throws Exception {
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            got.add(events.poll(10, TimeUnit.SECONDS));
        }
        return got;
    }

    @Test
    void handsTheMessagesOfASequenceToTheAdapterInTheirOrder() throws Exception {
        // The messages are sent out of order (3, 1, 2), yet the adapter sees them as 1, 2, 3, each
        // followed by its register call.
        send("third", "S", 3, null);
        send("first", "S", 1, null);
        send("second", "S", 2, null);
        assertEquals(Arrays.asList("first", "register[S, 1]", "second", "register[S, 2]", "third", "register[S, 3]"),
            take(6));
    }

    @Test
    void refusesAMessageSentTwiceAndGoesOnPastARefusedOne() throws Exception {
        send("refused", "S", 1, null);
        // The refused message is still registered, with ADAPTER_ERROR, and the provider adds no
        // event for it.
        assertEquals(Arrays.asList("register[S, 1, ADAPTER_ERROR]"), take(1));
        // Resending progressive 1 is refused as DUPLICATE, even though the first attempt was
        // itself refused.
        KeyNotFoundException again = assertThrows(KeyNotFoundException.class, () -> send("again", "S", 1, null));
        assertEquals(ErrorCode.DUPLICATE, again.getErrorCode());
        send("next", "S", 2, null);
        assertEquals(Arrays.asList("next", "register[S, 2]"), take(2));
    }

    @Test
    void skipsAMissingMessageOnceTheNextOneHasWaitedItsTimeout() throws Exception {
        send("second", "S", 2, 200L);
        // After 200 ms, the missing message 1 is unregistered as EXPIRED and message 2 is handed
        // over.
        assertEquals(Arrays.asList("unregister[S, 1, EXPIRED]", "second", "register[S, 2]"), take(3));
        send("third", "S", 3, null);
        assertEquals(Arrays.asList("third", "register[S, 3]"), take(2));
        KeyNotFoundException late = assertThrows(KeyNotFoundException.class, () -> send("first", "S", 1, null));
        // Message 1 arriving after it was skipped is refused as STALE.
        assertEquals(ErrorCode.STALE, late.getErrorCode());
    }

    @Test
    void handsUnorderedMessagesOverAsTheyCome() throws Exception {
        // In the UNORDERED sequence, 2 is handed over without waiting for 1, and 1 is still
        // accepted after it.
        send("b", SequenceNames.UNORDERED, 2, null);
        assertEquals(Arrays.asList("b", "register[UNORDERED, 2]"), take(2));
        send("a", SequenceNames.UNORDERED, 1, null);
        assertEquals(Arrays.asList("a", "register[UNORDERED, 1]"), take(2));
    }
}
