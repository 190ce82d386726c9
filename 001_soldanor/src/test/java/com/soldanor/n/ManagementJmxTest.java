package com.soldanor.n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.core.ServerRegistry;
import com.soldanor.init.Logger;
import com.soldanor.jmx.Load;
import com.soldanor.jmx.Server;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

/** A JMX client works the server's beans over the connector that ManagementTask opens. */
class ManagementJmxTest {

    /** The running server as the Server bean sees it. */
    static final class RunningServer implements ServerRegistry {
        final long start = System.currentTimeMillis() - 5000;
        volatile String status = "RUNNING";
        volatile Integer maxSessions = 10;

        public long getStartTimeMillis() { return start; }
        public String getVersion() { return "1.0"; }
        public String getEdition() { return null; }
        public String getLicenseType() { return null; }
        public String getClientId() { return null; }
        public String getStatus() { return status; }
        public void stop() { status = "STOPPED"; }
        public void block() { status = "BLOCKED"; }
        public void start() { status = "RUNNING"; }
        public Integer getMaxSessions() { return maxSessions; }
        public void setMaxSessions(int value) { maxSessions = value; }
        public com.soldanor.init.Config getEditionConfig() { return null; }
    }

    @Test
    void remoteClientReadsLiveValuesAndRunsOperations() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new ManagementTask(null, "jmxrmi", port, Logger.getLogger("test")).call();
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName serverName = new ObjectName("com.soldanor.test:type=Server");
        ObjectName loadName = new ObjectName("com.soldanor.test:type=Load");
        Server server = Server.create(250);
        RunningServer running = new RunningServer();
        server.attachServer(running);
        mbs.registerMBean(server, serverName);
        mbs.registerMBean(Load.create(), loadName);

        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        try (JMXConnector client = JMXConnectorFactory.connect(url)) {
            MBeanServerConnection conn = client.getMBeanServerConnection();
            assertEquals(250, conn.getAttribute(serverName, "SamplingPeriodMillis"));
            assertTrue((Long) conn.getAttribute(serverName, "TotalMemory") > 0);
            assertTrue((Long) conn.getAttribute(serverName, "UptimeMillis") >= 5000);
            assertTrue((Integer) conn.getAttribute(loadName, "TotalJVMThreads") > 1);

            assertEquals(true, conn.invoke(serverName, "stop", null, null));
            assertEquals("STOPPED", conn.getAttribute(serverName, "Status"));
            conn.setAttribute(serverName, new javax.management.Attribute("MaxSessions", 3));
            assertEquals(3, running.maxSessions);
        }
    }
}
