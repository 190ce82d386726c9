package com.soldanor.kext;

import com.soldanor.init.DebugSwitch;
import com.soldanor.util.timer.ThreadPoolMultiplexer;

/**
 * Provides multithreading services for the KEXT.
 */
public class KextThreadingServices {

    /**
     * Builds a multiplexer.
     * 
     * @param name a <CODE>String</CODE> that gives the name of this multiplexer 
     * (for log information)
     * @param minThreads a minimum number of threads for this multiplexer.
     * @param maxThreads a maximum number of threads for this multiplexer.
     * @param contextLoader the ClassLoader handed to this multiplexer.
     * @param logger a logger object to log events related to the multiplexer.
     */
    public static <S> KextMultiplexer<S> createMultiplexer(String name, int minThreads, int maxThreads, ClassLoader contextLoader, KextLogger logger) {
        DebugSwitch[] switches = KextLoggingServices.getSwitches();
        ThreadPoolMultiplexer<S> multiplexer = new ThreadPoolMultiplexer<S>(name, minThreads, maxThreads, contextLoader, ((KextLoggerAdapter)logger).getLogger());
        if (switches == null) {
            DebugSwitch.setEnabled(DebugSwitch.isActive());
        }
        return multiplexer;
    }
}
