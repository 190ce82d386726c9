/*
 * Abstract factory through which a KEXT supplies its monitor bean; the three collector factories
 * return null unless overridden. It also holds the static switches array that the events, tab and
 * text collectors read on each sample and that the text collector may replace.
 */
package com.soldanor.kext.monitor;

import com.soldanor.init.DebugSwitch;
import com.soldanor.interfaces.data.ItemEventListener;

public abstract class KextMonitorFactory {

    // switch state shared with the extensible collectors
    private static DebugSwitch[] switches;

    static {
        if (getSwitches() != null) {
            setSwitches(new DebugSwitch[5]);
        }
    }
    
    public abstract KextMonitorInternalBean createMonitorInternalBean();
    
    public KextExtensibleEventsCollector createEventsCollector(String commandName, ItemEventListener listener, Object context) {
        return null;
    }
    
    public KextExtensibleTextCollector createTextCollector(boolean bKernelCommand) {
        return null;
    }

    public KextExtensibleTabCollector createTabCollector(boolean bKernelCommand) {
        return null;
    }

    public static void setSwitches(DebugSwitch[] newSwitches) {
        switches = newSwitches;
    }

    public static DebugSwitch[] getSwitches() {
        return switches;
    }
}
