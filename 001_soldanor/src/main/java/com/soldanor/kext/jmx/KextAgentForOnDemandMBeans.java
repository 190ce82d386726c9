package com.soldanor.kext.jmx;

/**
 * The server's JMX agent, as seen by a KEXT: registers and unregisters the MBeans that the KEXT
 * creates while it runs.
 */
public interface KextAgentForOnDemandMBeans {

    /**
     * @param mbean the MBean to register.
     * @param name the name it is registered under, among the KEXT's MBeans.
     */
    void attachMBean(KextBaseMBean mbean, String name);

    void detachMBean(KextBaseMBean mbean, String name);
}
