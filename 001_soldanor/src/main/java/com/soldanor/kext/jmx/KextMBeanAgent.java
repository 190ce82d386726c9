/*
 * Registers and unregisters a KEXT's MBeans in a JMX MBean server, under names built from the
 * agent's domain and the bean itself. Both calls build the name afresh with nameOf, so a detach
 * finds the bean only if it gives the same public name and search properties as at attach; JMX
 * failures are logged, not thrown.
 */
package com.soldanor.kext.jmx;

import com.soldanor.init.Logger;
import java.util.HashSet;
import java.util.Hashtable;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The server's agent for the MBeans a KEXT creates while it runs: registers each one in the
 * server's MBean server as DOMAIN:type=(public name),name=(name) plus the search properties the
 * bean adds.
 */
public class KextMBeanAgent implements KextAgentForOnDemandMBeans {
    private static final Logger logger = Logger.getLogger(KextMBeanAgent.class.getName());

    private final MBeanServer server;
    private final String domain;

    public KextMBeanAgent(MBeanServer server, String domain) {
        this.server = server;
        this.domain = domain;
    }

    ObjectName nameOf(KextBaseMBean mbean, String name) throws JMException {
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put("type", mbean.getMBeanPublicName());
        // ObjectName.quote wraps the name in quotes and escapes its special characters, so a name
        // holding a comma, colon or equals sign still gives a valid property value.
        properties.put("name", ObjectName.quote(name));
        mbean.addSearchProperties(properties, new HashSet<String>());
        return new ObjectName(domain, properties);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void attachMBean(KextBaseMBean mbean, String name) {
        try {
            // The StandardMBean exposes the bean through the interface class returned by
            // getMBeanInterfaceName, cast raw to Class; a name already taken makes registration
            // fail with a JMException.
            server.registerMBean(new StandardMBean(mbean, (Class) mbean.getMBeanInterfaceName()), nameOf(mbean, name));
        } catch (JMException e) {
            logger.error("Cannot register the MBean " + name, e);
        }
    }

    public void detachMBean(KextBaseMBean mbean, String name) {
        try {
            server.unregisterMBean(nameOf(mbean, name));
        } catch (JMException e) {
            logger.error("Cannot unregister the MBean " + name, e);
        }
    }
}
