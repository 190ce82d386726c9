/*
 * Checks how ProviderHub loads a kernel extension by class name and connects that extension's
 * MBean factory to a JMX server. Extension keeps what init and its factory receive in static
 * volatile fields that the tests read back, since ProviderHub builds its own instance from the
 * name. ProviderHub.kernel and providerFactory are static as well and are cleared after each test,
 * so one test's extension cannot leak into the next.
 */
package com.soldanor.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.kext.KextBrandExtension;
import com.soldanor.kext.KextInitException;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.jmx.KextAgentForOnDemandMBeans;
import com.soldanor.kext.jmx.KextBaseMBean;
import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.providers.KextProviderConfHelper;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Map;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProviderHubTest {

    public static class Extension implements KextBrandExtension {
        static volatile Map<String, String> params;
        static volatile KextLogger logger;
        static volatile KextAgentForOnDemandMBeans agent;

        public void init(Map<String, String> parameters, KextLogger logger) throws KextInitException {
            // A "fail" key makes init throw, the case the first test uses to show that a failed
            // load leaves ProviderHub.kernel unset.
            if (parameters.containsKey("fail")) {
                throw new KextInitException("bad parameters");
            }
            Extension.params = parameters;
            Extension.logger = logger;
        }

        public KextMBeanFactory getMBeanFactory() {
            return new KextMBeanFactory() {
                // The second test expects this agent to be set once startMBeans has run, and
                // attaches its probe through it.
                public void setAgentForOnDemandMBeans(KextAgentForOnDemandMBeans agent) {
                    Extension.agent = agent;
                }
            };
        }

        public KextMonitorFactory getMonitorFactory() {
            return null;
        }

        public KextProviderConfHelper getProviderConfHelper(File file, KextLogger logger) {
            return null;
        }
    }

    @AfterEach
    void clear() {
        ProviderHub.kernel = null;
        ProviderHub.providerFactory = null;
    }

    @Test
    void loadsTheConfiguredExtensionAndRefusesOneWhoseInitFails() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        KextBrandExtension extension = ProviderHub.loadExtension(Extension.class.getName(),
            Collections.singletonMap("a", "b"), loader);

        // One instance serves as both kernel and provider factory.
        assertSame(extension, ProviderHub.kernel);
        assertSame(extension, ProviderHub.providerFactory);
        assertEquals("b", Extension.params.get("a"));
        assertNotNull(Extension.logger);

        // Clearing kernel first lets the next check show that the failing load did not set it
        // again.
        ProviderHub.kernel = null;
        assertThrows(KextInitException.class, () -> ProviderHub.loadExtension(Extension.class.getName(),
            Collections.singletonMap("fail", "y"), loader));
        assertEquals(null, ProviderHub.kernel);
        // An unknown class name also comes out as KextInitException.
        assertThrows(KextInitException.class, () -> ProviderHub.loadExtension("no.such.Extension",
            Collections.<String, String>emptyMap(), loader));
    }

    public interface ProbeMBean {
        int getValue();
    }

    public static class Probe implements ProbeMBean, KextBaseMBean {
        public int getValue() {
            return 7;
        }

        public Class<?> getMBeanInterfaceName() {
            return ProbeMBean.class;
        }

        public String getMBeanPublicName() {
            return "Probe";
        }

        public Properties getMBeanInfoProps() {
            return new Properties();
        }

        public void addSearchProperties(Hashtable<String, String> searchProperties, Set<String> searchKeysAbsent) {
            // This entry ends up as kext=test in the object name the second test expects.
            searchProperties.put("kext", "test");
        }
    }

    @Test
    void theExtensionAttachesAndDetachesItsMBeansThroughTheServerAgent() throws Exception {
        ProviderHub.loadExtension(Extension.class.getName(), Collections.<String, String>emptyMap(), getClass().getClassLoader());
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        ProviderHub.startMBeans(server, "test");
        // The expected name joins the domain given to startMBeans, the public name as type, the
        // attach key quoted as name and the search property added by Probe.
        ObjectName name = new ObjectName("test:type=Probe,name=\"A1\",kext=test");

        Probe probe = new Probe();
        Extension.agent.attachMBean(probe, "A1");
        // JMX exposes getValue of ProbeMBean as the attribute Value, which reads 7.
        assertEquals(7, server.getAttribute(name, "Value"));
        Extension.agent.detachMBean(probe, "A1");
        // Detaching under the same key removes the registration.
        assertFalse(server.isRegistered(name));
    }
}
