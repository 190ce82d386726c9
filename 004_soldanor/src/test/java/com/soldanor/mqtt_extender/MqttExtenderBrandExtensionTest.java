/*
 * Starts the whole server from a generated configuration that adds the MQTT extension as a kernel
 * extension and an adapter set MQTT. It then checks the server's status and log, and that a
 * password without a user name makes the start fail. Each start gets its own copy of the project's
 * server.xml and logback.xml in a temporary directory. The hub's static kernel and provider
 * factory are cleared after each test.
 */
package com.soldanor.mqtt_extender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.kext.KextInitException;
import com.soldanor.registry.ProviderHub;
import com.soldanor.server.ServerMain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's start with the extension configured in server.xml, as the README's wiring shows.
 */
class MqttExtenderBrandExtensionTest {

    @TempDir
    Path dir;

    @AfterEach
    void unload() {
        // The hub keeps the kernel and provider factory in static fields, so both are cleared
        // before the next test starts the server again.
        ProviderHub.kernel = ProviderHub.providerFactory = null;
    }

    private File conf(String parameters) throws Exception {
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"));
        // Port 8080 becomes 0. The kernel_extension element is placed just before the closing root
        // tag, carrying the given parameters as child elements.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>")
            .replace("</soldanor_server>", "<kernel_extension class=\"" + MqttExtenderBrandExtension.class.getName()
                + "\">" + parameters + "</kernel_extension></soldanor_server>"));
        Files.createDirectories(dir.resolve("adapters/mqtt"));
        // This defines the adapter set MQTT with one data provider BROKERS, which the log line
        // checked below reports as MQTT.BROKERS.
        Files.writeString(dir.resolve("adapters/mqtt/adapters.xml"), "<adapters_conf id=\"MQTT\">"
            + "<metadata_provider class=\"com.soldanor.notify.cache.CacheMetadataProvider\"/>"
            + "<data_provider name=\"BROKERS\"/></adapters_conf>");
        return dir.resolve("server.xml").toFile();
    }

    @Test
    void startLoadsTheExtensionAndItsAdapterSetAndAnInvalidConfigurationStopsIt() throws Exception {
        // An ssl address and a user name with no password are expected to be accepted.
        ServerMain server = ServerMain.start(conf("<connection.local.address>ssl://127.0.0.1:18831</connection.local.address>"
            + "<connection.local.username>u</connection.local.username>"));
        assertEquals("RUNNING", server.getStatus());
        server.close();
        // The provider factory is still the extension after close, which shows the configured
        // class was the one put in place.
        assertTrue(ProviderHub.providerFactory instanceof MqttExtenderBrandExtension);
        String log = Files.readString(dir.resolve("logs/server.log"));
        assertTrue(log.contains("Adapter set MQTT started, data adapters: [MQTT.BROKERS]"), log);

        // conf copies logback.xml again, and Files.copy without REPLACE_EXISTING would throw if
        // the first copy were still there.
        Files.delete(dir.resolve("logback.xml"));
        File invalid = conf("<connection.local.password>p</connection.local.password>"
            + "<connection.local.address>tcp://127.0.0.1:18830</connection.local.address>");
        // A password with no user name must abort the start with KextInitException, and the reason
        // must be logged.
        assertThrows(KextInitException.class, () -> ServerMain.start(invalid));
        assertTrue(Files.readString(dir.resolve("logs/server.log"))
            .contains("A password without a user name for the broker connection local"));
    }
}
