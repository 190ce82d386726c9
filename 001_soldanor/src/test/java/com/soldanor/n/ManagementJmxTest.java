/*
 * Starts a server from a copy of conf/server.xml whose listener port is changed to 0, opens a JMX
 * connector on a free port, and checks through a remote client that the Server and Load beans
 * report live values. It also checks that the stop operation and a MaxSessions write reach the
 * running ServerMain, and that after close the Server bean is unregistered and the connector no
 * longer accepts connections. The temp directory must hold server.xml, an adapters directory and
 * logback.xml before ServerMain.start reads it.
 */
package com.soldanor.n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.Logger;
import com.soldanor.server.ServerMain;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A JMX client works the started server's beans over the connector the management opens. */
class ManagementJmxTest {

    @TempDir
    Path dir;

    @Test
    void remoteClientReadsTheStartedServersLiveValuesAndRunsOperations() throws Exception {
        // Port 0 lets the operating system pick the listener port, so the test does not depend on
        // 8080 being free.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>0</port>"));
        Files.createDirectories(dir.resolve("adapters"));
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"));
        ServerMain running = ServerMain.start(dir.resolve("server.xml").toFile());
        ObjectName serverName = new ObjectName("com.soldanor:type=Server");
        int port;
        // Binding port 0 and closing at once gives a port that was free a moment ago; it becomes
        // the RMI registry port for the connector.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try {
            LicenseInfo.openConnector(port, Logger.getLogger("test"));
            // The URL points at an RMI registry on that port under the jmxrmi name that
            // openConnector is expected to bind.
            JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
            try (JMXConnector client = JMXConnectorFactory.connect(url)) {
                MBeanServerConnection conn = client.getMBeanServerConnection();
                assertEquals("RUNNING", conn.getAttribute(serverName, "Status"));
                assertTrue((Long) conn.getAttribute(serverName, "TotalMemory") > 0);
                assertTrue((Long) conn.getAttribute(serverName, "UptimeMillis") >= 0);
                assertTrue((Integer) conn.getAttribute(new ObjectName("com.soldanor:type=Load"), "TotalJVMThreads") > 1);

                // stop takes no parameters, so both the params and signature arrays are null; its
                // Boolean result comes back as an Object.
                assertEquals(true, conn.invoke(serverName, "stop", null, null));
                // The operation acts on the same ServerMain instance, so its local getter sees the
                // status the remote call set.
                assertEquals("STOPPED", running.getStatus());
                conn.setAttribute(serverName, new Attribute("MaxSessions", 3));
                assertEquals(3, running.getMaxSessions());
            }
        } finally {
            // Closing in finally ends the server even when an assertion above fails.
            running.close();
        }
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(serverName));
        JMXServiceURL closed = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        // After close the same address must refuse a new connection, so connect throws
        // IOException.
        assertThrows(java.io.IOException.class, () -> JMXConnectorFactory.connect(closed));
    }
}
