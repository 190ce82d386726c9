/*
 * Starts ServerMain from copies of the shipped files under conf/ placed in a temporary folder,
 * then checks its status, its log files, extension loading, failures and the log bridge. conf
 * rewrites the listener port in server.xml, copies the demo adapter set and copies logback.xml
 * only when asked, which is how the case without logging configuration is made. The failing-start
 * test runs ServerMain in a separate JVM, since there the failure is expected to end the process
 * with exit code 1.
 */
package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.Logger;
import com.soldanor.kext.KextBrandExtension;
import com.soldanor.kext.KextInitException;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.registry.ProviderHub;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerMainTest {
    public static class Extension implements KextBrandExtension {
        static volatile Map<String, String> params;

        public void init(Map<String, String> parameters, KextLogger logger) throws KextInitException {
            if (parameters.containsKey("fail")) {
                throw new KextInitException("bad parameters");
            }
            params = parameters;
        }

        public com.soldanor.kext.jmx.KextMBeanFactory getMBeanFactory() {
            return null;
        }

        public com.soldanor.kext.monitor.KextMonitorFactory getMonitorFactory() {
            return null;
        }

        public com.soldanor.kext.providers.KextProviderConfHelper getProviderConfHelper(File file, KextLogger logger) {
            return null;
        }
    }

    @TempDir
    Path dir;

    private File conf(boolean withLogging) throws Exception {
        // Port 0 replaces 8080; the tests using this overload never connect to the listener.
        return conf(withLogging, 0);
    }

    private File conf(boolean withLogging, int port) throws Exception {
        // The replace only changes the port if the shipped file holds exactly <port>8080</port>.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>" + port + "</port>"));
        Files.createDirectories(dir.resolve("adapters/demo"));
        Files.copy(Path.of("conf/adapters/demo/adapters.xml"), dir.resolve("adapters/demo/adapters.xml"),
            StandardCopyOption.REPLACE_EXISTING);
        if (withLogging) {
            Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir.resolve("server.xml").toFile();
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the operating system pick a free port; the socket closes on return,
        // so the port is free but could be taken again before the server binds it.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    void startsFromTheShippedConfigurationLoadsTheAdapterSetsAndLogsUnderItsFolder() throws Exception {
        int port = freePort();
        ServerMain server = ServerMain.start(conf(true, port));
        assertEquals("RUNNING", server.getStatus());
        // One HTTP/1.1 request with Connection: close, read until the server closes the
        // connection, gives the server a first request before it is closed.
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write("GET / HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            s.getInputStream().readAllBytes();
        }
        server.close();
        String log = Files.readString(dir.resolve("logs/server.log"));
        assertTrue(log.contains("Server started") && log.contains("Server stopped"), log);
        // every singleton the start and a first request get was registered by the start: Singleton.get logs none
        assertFalse(log.contains("ERROR"), log);
        assertTrue(log.contains("Adapter set DEMO started, data adapters: [DEMO.DEFAULT]"), log);
        assertTrue(log.contains("HTTP listener open on 127.0.0.1:"), log);
        // The rolling log file under logs/ receives the start line as well.
        assertTrue(Files.readString(dir.resolve("logs/server-rolling.log")).contains("Server started"));
    }

    @Test
    void loadsTheConfiguredExtensionWithItsParametersAndRefusesToStartWhenItsInitFails() throws Exception {
        File config = conf(true);
        String base = Files.readString(config.toPath());
        // The element is inserted just before the closing root tag; its child elements reach init
        // as parameters, as the Map.of check shows.
        String extension = "<kernel_extension class=\"" + Extension.class.getName() + "\">";
        Files.writeString(config.toPath(), base.replace("</soldanor_server>",
            extension + "<level>1</level></kernel_extension></soldanor_server>"));
        ServerMain.start(config).close();
        assertEquals(Map.of("level", "1"), Extension.params);

        Files.writeString(config.toPath(), base.replace("</soldanor_server>",
            extension + "<fail>Y</fail></kernel_extension></soldanor_server>"));
        // A fail parameter makes init throw, and start lets the KextInitException out.
        assertThrows(KextInitException.class, () -> ServerMain.start(config));
        // The chained assignment clears both statics so later tests see no extension.
        ProviderHub.kernel = ProviderHub.providerFactory = null;
    }

    @Test
    void aStartThatFailsAfterItBeganEndsTheProcess() throws Exception {
        try (ServerSocket taken = new ServerSocket(freePort(), 50, InetAddress.getByName("127.0.0.1"))) {
            // adapter sets, MPN and their threads are up when the listener's port turns out to be in use
            Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), ServerMain.class.getName(), conf(true, taken.getLocalPort()).getPath())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
            // The child, started with this JVM's java and class path and the config path as
            // argument, writes merged output to out.txt; it has up to 40 s to exit and is killed
            // in finally if still alive.
            try {
                assertTrue(start.waitFor(40, TimeUnit.SECONDS), "the process is still running");
                assertEquals(1, start.exitValue());
            } finally {
                start.destroyForcibly();
            }
        }
        // The child logged into the same folder, first the started adapter set, then the failure.
        String log = Files.readString(dir.resolve("logs/server.log"));
        assertTrue(log.contains("Adapter set DEMO started") && log.contains("The server could not start"), log);
    }

    @Test
    void refusesAMissingLoggingConfiguration() throws Exception {
        // Without logback.xml the start throws with "not found" in its message.
        Exception e = assertThrows(Exception.class, () -> ServerMain.start(conf(false)));
        assertTrue(e.getMessage().contains("not found"), e.getMessage());
    }

    @Test
    void logLinesReachTheBridgeClientsAndExtensionsAddConfiguration() throws Exception {
        ServerMain server = ServerMain.start(conf(true));
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        BridgeClient client = event -> received.add(event.getMessage());
        ProducerAppenderBridge.getMyInstance().addListener(client);
        Path extensionLog = dir.resolve("extension.log");
        // Adds a file appender for logger extension.test that writes bare messages to
        // extension.log, while the server's own configuration still sends the line to the bridge.
        KextLoggingServices.addConfiguration("<configuration><appender name=\"EXT\" class=\"ch.qos.logback.core.FileAppender\">"
            + "<file>" + extensionLog + "</file><encoder><pattern>%msg%n</pattern></encoder></appender>"
            + "<logger name=\"extension.test\"><appender-ref ref=\"EXT\"/></logger></configuration>");
        Logger.getLogger("extension.test").info("hello from the extension");
        try {
            String message;
            // Other messages are skipped until the wanted one arrives or a 5 s poll returns null,
            // which fails the assertion.
            do {
                message = received.poll(5, TimeUnit.SECONDS);
            } while (message != null && !message.equals("hello from the extension"));
            assertEquals("hello from the extension", message);
        } finally {
            // The listener is removed before close so no later line reaches this test's queue.
            ProducerAppenderBridge.getMyInstance().removeListener(client);
            server.close();
        }
        assertTrue(Files.readString(extensionLog).contains("hello from the extension"));
    }
}
