package com.soldanor.net.channel;

import com.soldanor.registry.SingletonException;
import com.soldanor.registry.Singleton;

/** The lock the sessions share when they set up their TLS closing timers. */
public class SessionLock extends Singleton {

    public SessionLock() throws SingletonException {
        super();
    }
}
