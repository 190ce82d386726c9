package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.Logger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerMainTest {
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
