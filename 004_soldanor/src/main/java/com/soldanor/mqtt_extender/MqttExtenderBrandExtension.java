/*
 * Provides the MQTT extender's entry points for initialization, the MBean, monitor and
 * provider-configuration factories, and MBean registration. init passes the parameters and this
 * instance to ConfigValidator and fails when validation fails. Each factory getter builds a new
 * object on every call.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.kext.KextBrandExtension;
import com.soldanor.kext.KextInitException;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.jmx.KextAgentForOnDemandMBeans;
import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.mqtt_extender.jmx.MqttConnector;

import java.io.File;
import java.util.Map;

public class MqttExtenderBrandExtension implements KextBrandExtension {

    public static KextAgentForOnDemandMBeans mbeanAgent = null;

    /**
     * One exception instance with an empty message is created here and thrown on every failed
     * validation.
     */
    private static final  KextInitException INIT_ERROR = new KextInitException("");

    @Override
    public void init(Map<String, String> parameters, KextLogger logger) throws KextInitException {

        boolean isValid = ConfigValidator.validate(parameters, this);

        if (! isValid) {
            throw INIT_ERROR;
        }
    }

    @Override
    public KextMBeanFactory getMBeanFactory() {
        return new MqttMBeanFactory(this);
    }

    @Override
    public KextMonitorFactory getMonitorFactory() {
        return new MqttExtenderMonitorFactory();
    }

    @Override
    public KextProviderConfHelper getProviderConfHelper(File file, KextLogger logger) {
        return new MqttProviderConfHelper(file, logger);
    }

    /**
     * attachMBean and detachMBean register and unregister the connector under its own name; both
     * do nothing while mbeanAgent is null.
     */
    public static void attachMBean(MqttConnector mc) {
        if (mbeanAgent != null)
            mbeanAgent.attachMBean(mc, mc.getName());
    }

    public static void detachMBean(MqttConnector mc) {
        if (mbeanAgent != null)
            mbeanAgent.detachMBean(mc, mc.getName());
    }
}
