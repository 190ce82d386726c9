package com.soldanor.kext.jmx;

import com.soldanor.management.MonitoringMBean;

/**
 * Base class for the KEXT-specific monitoring MBeans that a KEXT puts
 * in the domain of Soldanor Server.
 */
public abstract class KextMonitoringMBean extends MonitoringMBean
                                          implements KextBaseMBean {
    
    public boolean isMonitoringEnabled() {
        return super.isMonitoringEnabled();
    }
    
    /**
     * Takes a sample; the KEXT must duly update the local structure of the bean.
     */
    public abstract void takeSample();
}
