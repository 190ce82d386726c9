package com.soldanor.kext;

import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.providers.KextProviderConfHelper;
import java.io.File;
import java.util.Map;

/**
 * The entry point of a kernel extension (KEXT): the class the server's configuration names.
 * The server creates it, calls init and then asks it for the factories it supplies; a factory
 * may be null, and the server then uses its own behaviour.
 */
public interface KextBrandExtension {

    /**
     * @param parameters the extension's parameters from the server's configuration.
     * @param logger the logger the extension writes through.
     * @exception KextInitException if the extension cannot start; the server then does not start.
     */
    void init(Map<String, String> parameters, KextLogger logger) throws KextInitException;

    KextMBeanFactory getMBeanFactory();

    KextMonitorFactory getMonitorFactory();

    /**
     * The helper through which the server reads its adapter sets, or null to read them itself.
     * 
     * @param file the server's configuration file.
     */
    KextProviderConfHelper getProviderConfHelper(File file, KextLogger logger);
}
