/*
 * Formats plain-text monitor samples: KEXT monitor beans go to the overridable fillSample, and
 * other events meet an assertion before the inherited text formatting.
 */
package com.soldanor.kext.monitor;

import com.soldanor.init.DebugSwitch;
import com.soldanor.n.SampleEvent;
import com.soldanor.monitoring.TextCollector;

public abstract class KextExtensibleTextCollector extends TextCollector {
    
    public KextExtensibleTextCollector(boolean bKernelCommand) {
        super(bKernelCommand);
    }

    /**
     * Samples of KEXT beans are filled by fillSample; any other event is unexpected.
     */
    @Override
    final protected void appendTextSample(StringBuilder rtn, SampleEvent evt) {
        DebugSwitch[] switches = KextMonitorFactory.getSwitches();
        // The labelled block lets a bean skip the fallback when the shared switches are null,
        // while the debug check after the block runs for every sample.
        handled: {
            if (evt instanceof KextMonitorInternalBean) {
                fillSample(rtn, (KextMonitorInternalBean)evt);
                if (switches == null) {
                    break handled;
                }
            }
            assert false;
            super.appendTextSample(rtn, evt);
        }
        // An active debug switch replaces the factory's shared switches with a new five-slot
        // array, which all three collectors read on later calls.
        if (DebugSwitch.isActive()) {
            KextMonitorFactory.setSwitches(new DebugSwitch[5]);
        }
    }

    public void fillSample(StringBuilder rtn, KextMonitorInternalBean evt) {
        super.appendTextSample(rtn, evt);
    }
}
