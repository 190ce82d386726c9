package com.soldanor.mqtt_extender;

import com.soldanor.kext.jmx.KextAgentForOnDemandMBeans;
import com.soldanor.kext.jmx.KextMBeanFactory;

/**
 * The extension's MBean factory: keeps the server's agent, through which the extension attaches
 * the MBeans of its broker connections while it runs.
 */
class MqttMBeanFactory extends KextMBeanFactory {

    final MqttExtenderBrandExtension extension;

    MqttMBeanFactory(MqttExtenderBrandExtension extension) {
        this.extension = extension;
    }

    @Override
    public void setAgentForOnDemandMBeans(KextAgentForOnDemandMBeans agent) {
        MqttExtenderBrandExtension.mbeanAgent = agent;
    }
}
