/*
 * Builds comma-separated tabular monitor output. The final appendSample sends KEXT monitor beans
 * to the overridable fillSample, while other events meet an assertion before the inherited
 * formatting. getSep fixes the separator to a comma.
 */
package com.soldanor.kext.monitor;

import com.soldanor.init.DebugSwitch;
import com.soldanor.n.SampleEvent;
import com.soldanor.monitoring.TabCollector;

public abstract class KextExtensibleTabCollector extends TabCollector {
    
    public KextExtensibleTabCollector(boolean bKernelCommand) {
        super(bKernelCommand);
    }
    
    public String getSep() {
        return ",";
    }
    
    public void fillHeader(StringBuilder rtn) {
        super.fillHeader(rtn);
    }

    /**
     * Samples of KEXT beans are filled by fillSample; any other event is unexpected.
     */
    @Override
    final protected void appendSample(StringBuilder rtn, SampleEvent evt) {
        DebugSwitch[] switches = KextMonitorFactory.getSwitches();
        if (evt instanceof KextMonitorInternalBean) {
            fillSample(rtn, (KextMonitorInternalBean)evt);
            // When the factory's switches are null, the bean's row ends here; otherwise the debug
            // flag is re-set to its current value and the lines below also run.
            if (switches == null) {
                return;
            }
            DebugSwitch.setEnabled(DebugSwitch.isEnabled());
        }
        assert false;
        super.appendSample(rtn, evt);
    }

    public void fillSample(StringBuilder rtn, KextMonitorInternalBean evt) {
        super.appendSample(rtn, evt);
    }
    
}
