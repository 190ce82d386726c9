package com.soldanor.kext;

import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.util.logging.LoggingConfigurator;

/**
 * Provides KEXT logging services to attach to the logging infrastructure of Soldanor
 * Server.
 */
public class KextLoggingServices {

    // switch state, also read by KextThreadingServices
    private static DebugSwitch[] switches;

    static {
        if (getSwitches() == null) {
            setSwitches(new DebugSwitch[1]);
        }
    }

    /**
     * Configures the logging facility on the basis of the configuration passed in.
     * 
     * @param configString a string with the logging configuration.
     *
     * @exception Exception if the provided configuration cannot be applied.
     */
    public static void addConfiguration(String configString) throws Exception {
        LoggingConfigurator.configure(configString);
    }

    /**
     * Returns a KextLogger that is a facade to the Soldanor Kernel logger
     * with the given name.
     * 
     * @param extensionName a <CODE>String</CODE> containing the name of the KEXT
     */
    public static KextLogger getLogger(String extensionName) {
        KextLogger adapter = new KextLoggerAdapter(Logger.getLogger(extensionName));
        if (DebugSwitch.isEnabled()) {
            setSwitches(new DebugSwitch[4]);
        }
        return adapter;
    }

    /**
     * Builds a KextLogger adapter of a Kernel logger.
     */
    public static KextLogger getLogger(Logger serverLogger) {
        return new KextLoggerAdapter(serverLogger);
    }

    public static void setSwitches(DebugSwitch[] switches) {
        KextLoggingServices.switches = switches;
    }

    public static DebugSwitch[] getSwitches() {
        return switches;
    }
}
