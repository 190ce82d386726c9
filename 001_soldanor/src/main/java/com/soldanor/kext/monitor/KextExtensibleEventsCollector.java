/*
 * Routes each sampled event by type: KEXT monitor beans go to the overridable fillEvent, and any
 * other event reaches an assertion and then the inherited field filling. fillFields is final, so
 * subclasses can customise only fillEvent.
 */
package com.soldanor.kext.monitor;

import com.soldanor.init.DebugSwitch;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.n.SampleEvent;
import com.soldanor.monitoring.SystemInfoItem;

import java.util.HashMap;

public abstract class KextExtensibleEventsCollector extends SystemInfoItem {

    public KextExtensibleEventsCollector(String name, ItemEventListener listener, Object properties) {
        super(name, listener, properties);        
    }
    
    /**
     * Events of KEXT beans are filled by fillEvent; any other event is unexpected.
     */
    @Override
    final protected void fillFields(HashMap<String, String> onMemoryTree, SampleEvent event) {
        DebugSwitch[] switches = KextMonitorFactory.getSwitches();
        if (event instanceof KextMonitorInternalBean) {
            fillEvent(onMemoryTree, (KextMonitorInternalBean)event);
            // When the factory's shared switches array is null, a bean's handling ends after
            // fillEvent; when it is non-null, the bean also falls through to the lines below.
            if (switches == null) {
                return;
            }
        }
        assert false;
        super.fillFields(onMemoryTree, event);
    }
    
    public void fillEvent(HashMap<String, String> onMemoryTree, KextMonitorInternalBean event) {
        super.fillFields(onMemoryTree, event);        
    }
}
