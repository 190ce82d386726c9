package com.soldanor.management_base;

import com.soldanor.init.Logger;
import com.soldanor.runtime.Lifecycle;

import java.lang.management.ManagementFactory;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * JMX connector over RMI to the platform MBean server: an RMI registry on the given port, where
 * the connector is bound under the given name, so that JMX clients reach the server's MBeans at
 * service:jmx:rmi:///jndi/rmi://host:port/name. Both are closed when the server stops.
 */
public final class ManagementServer {

    private final String name;

    private final int port;

    private final String host;

    public ManagementServer(String name, int port, ManagementSettings settings) {
        this.name = name;
        this.port = port;
        this.host = settings != null ? settings.host : "127.0.0.1";
    }

    public void start(Logger logger) throws Exception {
        RMIServerSocketFactory sockets = p -> new ServerSocket(p, 0, InetAddress.getByName(host));
        Registry registry = LocateRegistry.createRegistry(port, null, sockets);
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/" + name);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(url,
                Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets),
                ManagementFactory.getPlatformMBeanServer());
        connector.start();
        Lifecycle.register(() -> {
            try {
                connector.stop();
                UnicastRemoteObject.unexportObject(registry, true);
            } catch (IOException e) {
                logger.warn("Cannot close the JMX connector at " + url, e);
            }
        });
        logger.info("JMX connector listening at " + url);
    }
}
