package com.soldanor.registry;

import com.soldanor.init.Logger;
import com.soldanor.kext.KextBrandExtension;
import com.soldanor.kext.KextInitException;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.jmx.KextMBeanAgent;
import com.soldanor.kext.jmx.KextMBeanFactory;
import java.util.Map;
import javax.management.MBeanServer;

/**
 * Holds the kernel extension (KEXT) the server's configuration names: kernel is the extension
 * itself and providerFactory the same extension as the source of the adapter sets' configuration
 * helper; both are null when no extension is configured.
 */
public final class ProviderHub {
    public static volatile KextBrandExtension kernel;
    public static volatile KextBrandExtension providerFactory;

    private ProviderHub() {
    }

    /**
     * Creates the extension, calls its init and makes it the server's extension.
     * 
     * @param className the extension's class, a KextBrandExtension.
     * @param parameters the extension's parameters.
     * @exception KextInitException if the class cannot be created or its init fails.
     */
    public static KextBrandExtension loadExtension(String className, Map<String, String> parameters, ClassLoader loader)
        throws KextInitException {
        KextBrandExtension extension;
        try {
            extension = (KextBrandExtension) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            KextInitException ex = new KextInitException("Cannot create the kernel extension " + className + ": " + e);
            ex.initCause(e);
            throw ex;
        }
        Logger logger = Logger.getLogger(className);
        extension.init(parameters, KextLoggingServices.getLogger(logger));
        logger.info("Kernel extension " + className + " started");
        kernel = extension;
        providerFactory = extension;
        return extension;
    }

    /**
     * Gives the extension's MBean factory, if any, the agent through which it registers its
     * MBeans in the server's MBean server under the domain.
     */
    public static void startMBeans(MBeanServer server, String domain) {
        KextBrandExtension extension = kernel;
        KextMBeanFactory factory = extension == null ? null : extension.getMBeanFactory();
        if (factory != null) {
            factory.setAgentForOnDemandMBeans(new KextMBeanAgent(server, domain));
        }
    }
}
