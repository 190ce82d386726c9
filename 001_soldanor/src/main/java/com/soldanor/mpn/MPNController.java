package com.soldanor.mpn;

/**
 * The MPN settings an administrator may change while the server runs (through JMX).
 */
public interface MPNController {

    /** The most devices the module serves, or null for no limit. */
    Integer getMaxDevices();

    void setMaxDevices(Integer maxDevices);
}
