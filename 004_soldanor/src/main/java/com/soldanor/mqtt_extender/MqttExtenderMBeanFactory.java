/*
 * Builds MqttMasterConnector MBeans for data adapters from the manager of the wrapped
 * MqttExtenderDataAdapter.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.kext.jmx.KextBaseMBean;
import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.mqtt_extender.jmx.MqttMasterConnector;

class MqttExtenderMBeanFactory extends KextMBeanFactory {

    final MqttExtenderDataAdapter adapter;

    MqttExtenderMBeanFactory(MqttExtenderDataAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public KextBaseMBean createDataAdapterMBean(String datAdapterName, String brandName) {
        // The default adapter gets a null name; any other adapter is named adapter-dot-brand, so
        // "feed" and "core" give "feed.core".
        if (MqttProviderConfHelper.DEFAULT_ADAPTER_NAME.equals(datAdapterName)) {
            return new MqttMasterConnector(MqttExtenderDataAdapter.getManager(adapter), null);
        } else {
            return new MqttMasterConnector(MqttExtenderDataAdapter.getManager(adapter), datAdapterName + '.' + brandName);
        }
    }
}
