package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>"));
        Files.createDirectories(dir.resolve("adapters/demo"));
        Files.copy(Path.of("conf/adapters/demo/adapters.xml"), dir.resolve("adapters/demo/adapters.xml"),
            StandardCopyOption.REPLACE_EXISTING);
        if (withLogging) {
            Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir.resolve("server.xml").toFile();
    }

    @Test
    void startsFromTheShippedConfigurationLoadsTheAdapterSetsAndLogsUnderItsFolder() throws Exception {
        ServerMain server = ServerMain.start(conf(true));
        assertEquals("RUNNING", server.getStatus());
        server.close();
        String log = Files.readString(dir.resolve("logs/server.log"));
        assertTrue(log.contains("Server started") && log.contains("Server stopped"), log);
        assertTrue(log.contains("Adapter set DEMO started, data adapters: [DEMO.DEFAULT]"), log);
        assertTrue(log.contains("HTTP listener open on 127.0.0.1:"), log);
        assertTrue(Files.readString(dir.resolve("logs/server-rolling.log")).contains("Server started"));
    }

    @Test
    void loadsTheConfiguredExtensionWithItsParametersAndRefusesToStartWhenItsInitFails() throws Exception {
        File config = conf(true);
        String base = Files.readString(config.toPath());
        String extension = "<kernel_extension class=\"" + Extension.class.getName() + "\">";
        Files.writeString(config.toPath(), base.replace("</soldanor_server>",
            extension + "<level>1</level></kernel_extension></soldanor_server>"));
        ServerMain.start(config).close();
        assertEquals(Map.of("level", "1"), Extension.params);

        Files.writeString(config.toPath(), base.replace("</soldanor_server>",
            extension + "<fail>Y</fail></kernel_extension></soldanor_server>"));
        assertThrows(KextInitException.class, () -> ServerMain.start(config));
        ProviderHub.kernel = ProviderHub.providerFactory = null;
    }

    @Test
    void refusesAMissingLoggingConfiguration() throws Exception {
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
        KextLoggingServices.addConfiguration("<configuration><appender name=\"EXT\" class=\"ch.qos.logback.core.FileAppender\">"
            + "<file>" + extensionLog + "</file><encoder><pattern>%msg%n</pattern></encoder></appender>"
            + "<logger name=\"extension.test\"><appender-ref ref=\"EXT\"/></logger></configuration>");
        Logger.getLogger("extension.test").info("hello from the extension");
        try {
            String message;
            do {
                message = received.poll(5, TimeUnit.SECONDS);
            } while (message != null && !message.equals("hello from the extension"));
            assertEquals("hello from the extension", message);
        } finally {
            ProducerAppenderBridge.getMyInstance().removeListener(client);
            server.close();
        }
        assertTrue(Files.readString(extensionLog).contains("hello from the extension"));
    }
}
