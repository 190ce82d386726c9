package com.soldanor.mpn.device;

import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.registry.SingletonException;
import com.soldanor.registry.Singleton;

/**
 * The thread pool sizes of the device managers' executors, from the MPN configuration.
 */
public class ManagerParameters extends Singleton {

    final int corePoolSize;

    final int maxPoolSize;

    public ManagerParameters() throws SingletonException {
        super();
        corePoolSize = MpnRegistry.config.poolSize;
        maxPoolSize = MpnRegistry.config.poolSize;
    }
}
