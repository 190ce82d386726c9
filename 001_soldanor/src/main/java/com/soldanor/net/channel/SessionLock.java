package com.soldanor.net.channel;

import com.soldanor.registry.Flags;
import com.soldanor.registry.Singleton;

/** The lock the sessions share when they set up their TLS closing timers. */
public class SessionLock extends Singleton {

    public SessionLock() throws Flags {
        super();
    }
}
