package com.soldanor.buffer;

import com.soldanor.init.ConfigReader;
import com.soldanor.registry.SingletonException;
import com.soldanor.registry.Singleton;

/** The MPN settings of the sessions, from the server configuration's mpn element. */
public class MpnSettings extends Singleton {

    /** How many MPN device states a session keeps; the oldest go first. */
    public final int maxDeviceStates = ConfigReader.getInt("mpn/max_device_states", 100);

    public MpnSettings() throws SingletonException {
        super();
    }
}
