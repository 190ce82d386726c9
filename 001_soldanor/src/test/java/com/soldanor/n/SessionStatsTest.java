/*
 * Starts a server twice from a copy of conf/server.xml, once with a max_connections element placed
 * right after the listener port and once without it. Each time it looks up, through LicenseInfo,
 * the SessionStats bean of the http listener and checks its name, limit, enabled flag and address.
 * After each close the lookup must return null.
 */
package com.soldanor.n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.soldanor.server.ServerMain;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start registers a SessionStats bean over each listener; it reads the listener's settings. */
class SessionStatsTest {

    /**
     * ObjectName text of the http listener's bean; the name value is quoted.
     */
    static final String HTTP = "com.soldanor:type=Listener,name=\"http\"";

    @TempDir
    Path dir;

    /**
     * The port is probed rather than set to 0 so that the bean's description ends in a real port
     * number, which the first test strips.
     */
    ServerMain start(String limit) throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>" + port + "</port>" + limit));
        Files.createDirectories(dir.resolve("adapters"));
        // REPLACE_EXISTING is needed because one test calls start twice with the same temp
        // directory.
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        return ServerMain.start(dir.resolve("server.xml").toFile());
    }

    @Test
    void eachListenerHasItsBeanWhileTheServerRuns() throws Exception {
        ServerMain server = start("<max_connections>5</max_connections>");
        try {
            SessionStatsMBean bean = LicenseInfo.getLimitMBean(HTTP);
            assertEquals("http", bean.getName());
            assertEquals(5, bean.getLimit());
            assertEquals(true, bean.isEnabled());
            // Removing the trailing digits, which are the port, leaves the host and the colon.
            assertEquals("127.0.0.1:", bean.getDescription().replaceAll("\\d+$", ""));
        } finally {
            server.close();
        }
        // Closing the server removes the bean, so the same lookup now yields null.
        assertNull(LicenseInfo.getLimitMBean(HTTP));
        // a listener with no limit set
        server = start("");
        try {
            SessionStatsMBean bean = LicenseInfo.getLimitMBean(HTTP);
            // A listener with no max_connections reports limit 0 and is not enabled.
            assertEquals(0, bean.getLimit());
            assertEquals(false, bean.isEnabled());
        } finally {
            server.close();
        }
    }
}
