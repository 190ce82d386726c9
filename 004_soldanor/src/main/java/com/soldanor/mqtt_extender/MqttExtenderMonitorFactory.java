/*
 * Supplies the monitoring objects for the extender. The internal bean comes from
 * MqttExtenderMonitor.getInstance. Each events, text or tab collector is newly built on every call
 * and receives this factory along with the call's arguments. getLocale exposes a fixed US locale
 * to other classes in the package.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.kext.monitor.KextExtensibleEventsCollector;
import com.soldanor.kext.monitor.KextExtensibleTabCollector;
import com.soldanor.kext.monitor.KextExtensibleTextCollector;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.mqtt_extender.jmx.MqttExtenderMonitor;

import java.util.Locale;

public class MqttExtenderMonitorFactory extends KextMonitorFactory {

    private static final Locale US_LOCALE = Locale.US;

    @Override
    public KextMonitorInternalBean createMonitorInternalBean() {
        return MqttExtenderMonitor.getInstance();
    }

    @Override
    public KextExtensibleEventsCollector createEventsCollector(String sourceId, ItemEventListener itemEventListener, Object dataProvider) {
        return new EventsCollector(this, sourceId, itemEventListener, dataProvider);
    }

    @Override
    public KextExtensibleTextCollector createTextCollector(boolean headerColumnsChanged) {
        return new TextCollector(this, headerColumnsChanged);
    }

    @Override
    public KextExtensibleTabCollector createTabCollector(boolean headerColumnsChanged) {
        return new TabCollector(this, headerColumnsChanged);
    }

    /**
     * Returns Locale.US whatever the system default locale is.
     */
    static Locale getLocale() {
        return US_LOCALE;
    }
}
