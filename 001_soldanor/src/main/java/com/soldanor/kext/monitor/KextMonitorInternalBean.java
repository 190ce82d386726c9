package com.soldanor.kext.monitor;

import com.soldanor.n.SampleEvent;

/**
 * Base class for the monitoring beans of a KEXT.
 */
public abstract class KextMonitorInternalBean extends SampleEvent {
    
    public void onSample() {
        super.onSample();
    }
}
