package com.soldanor.management;

import com.soldanor.monitor.SampledBean;
import com.soldanor.n.LicenseInfo;

/**
 * Base of the monitoring beans that extensions add to the server's domain; they are sampled with
 * the server's beans once the server's management is started.
 */
public abstract class MonitoringMBean extends SampledBean {

    public boolean isMonitoringEnabled() {
        return LicenseInfo.isStarted();
    }
}
