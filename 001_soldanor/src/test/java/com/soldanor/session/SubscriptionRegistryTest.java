/*
 * Starts a server whose server.xml gains a session block, then calls SubscriptionRegistry
 * directly. The metadata provider records each new and closed session in told and refuses the user
 * refused with CreditsException. One test follows a session through release, renewed hold and
 * expiry; the other checks the error owner given for a foreign id, an unknown id, a closed session
 * and a refused add.
 */
package com.soldanor.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.net.channel.ReferenceList;
import com.soldanor.server.ServerMain;
import com.soldanor.session2.SessionException;
import com.soldanor.session2.buffer.SlotOwner;
import com.soldanor.session2.buffer.Subscription;
import com.soldanor.session2.errors.ErrorCode;
import com.soldanor.table.internal.Diagnostics;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registry of sessions, with its settings as the start registers them: a session is added (the metadata
 * adapter told), held and let go; once nobody holds it for its timeout it expires and is closed and freed.
 */
class SubscriptionRegistryTest {
    @TempDir
    Path dir;

    ServerMain server;

    /**
     * A thread-safe list, as the close notice is awaited by polling rather than read right after a
     * call.
     */
    final List<String> told = new CopyOnWriteArrayList<>();

    final Diagnostics metadata = new Diagnostics(new MetadataProvider() {
        public void init(Map params, File configDir) {
        }

        public void notifyNewSession(String user, String sessionId, Map clientContext) throws CreditsException {
            if (user.equals("refused")) {
                throw new CreditsException(1, "no credits", "no credits");
            }
            told.add("new " + user);
        }

        public void notifySessionClose(String sessionId) {
            told.add("closed " + sessionId);
        }
    });

    @BeforeEach
    void start() throws Exception {
        // Ids start with T and a released session expires after 300 ms; the tests rely on both
        // values.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>")
            .replace("</soldanor_server>", "<session><id_prefix>T</id_prefix><timeout_millis>300</timeout_millis>"
                + "<close_timeout_millis>0</close_timeout_millis></session></soldanor_server>"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(dir.resolve("adapters"));
        server = ServerMain.start(dir.resolve("server.xml").toFile());
    }

    @AfterEach
    void stop() {
        server.close();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    void aSessionLetGoOfExpiresAfterItsTimeoutUnlessHeldAgain() throws Exception {
        SubscriptionRegistry registry = SubscriptionRegistry.getInstance();
        Subscription session = new Subscription(null, () -> "user", metadata, null);
        String id = registry.add(session, new ReferenceList(), Map.of());
        assertTrue(id.startsWith("T"), id);
        assertEquals(List.of("new user"), told);
        // acquire hands back the same session object and holds it.
        assertSame(session, registry.acquire(id, new ReferenceList()));

        registry.scheduleUnsubscribe(id, 0);
        Thread.sleep(100);
        // Released at about 0 ms and held again at about 100 ms, the session is checked near 500
        // ms, past 300 ms from the first release, and is still open, so the renewed hold stops
        // that expiry.
        registry.acquire(id, new ReferenceList());
        Thread.sleep(400);
        assertFalse(session.isClosed(), "held again before its timeout");

        registry.scheduleUnsubscribe(id, 0);
        // Released again and not held, the session is closed and its close reported within the 5 s
        // wait.
        waitFor(() -> told.size() == 2);
        assertTrue(session.isClosed());
        assertEquals(List.of("new user", "closed " + id), told);
        SessionException gone = assertThrows(SessionException.class, () -> registry.acquire(id, new ReferenceList()));
        // Once freed the id gives NOT_FOUND, like an id never added.
        assertTrue(gone.getSlot().isOwnedBy(ErrorCode.NOT_FOUND));
    }

    @Test
    void unknownForeignClosedAndRefusedSessionsAreToldApart() throws Exception {
        SubscriptionRegistry registry = SubscriptionRegistry.getInstance();
        // X1 lacks the T prefix and gives NOT_LOCAL; T1 has it but names no session and gives
        // NOT_FOUND.
        SessionException foreign = assertThrows(SessionException.class, () -> registry.acquire("X1", null));
        assertTrue(foreign.getSlot().isOwnedBy(ErrorCode.NOT_LOCAL));
        SessionException unknown = assertThrows(SessionException.class, () -> registry.acquire("T1", null));
        assertTrue(unknown.getSlot().isOwnedBy(ErrorCode.NOT_FOUND));

        Subscription session = new Subscription(null, () -> "user", metadata, null);
        String id = registry.add(session, new ReferenceList(), Map.of());
        // Closing with a slot created by SlotOwner.INTERNAL makes acquire's error carry that
        // owner.
        session.close(SlotOwner.INTERNAL.create(), false, true, false);
        SessionException closed = assertThrows(SessionException.class, () -> registry.acquire(id, null));
        assertTrue(closed.getSlot().isOwnedBy(SlotOwner.INTERNAL));

        // The CreditsException thrown by notifyNewSession comes out of add.
        assertThrows(CreditsException.class,
            () -> registry.add(new Subscription(null, () -> "refused", metadata, null), new ReferenceList(), Map.of()));
        // getSubscriptions no longer lists the closed session.
        assertFalse(registry.getSubscriptions().contains(session), "a closed session is not listed");
    }
}
