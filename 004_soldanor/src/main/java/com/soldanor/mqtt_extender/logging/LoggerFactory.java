package com.soldanor.mqtt_extender.logging;

import com.soldanor.kext.KextLoggingServices;
import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.transport.LoggerProvider;
import com.soldanor.mqtt_client.transport.ResponseCallback;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Provides a _ResponseCallback_ that uses an underlying __Kext logging system__ _KextLogger_.
 * 
 */
public final class LoggerFactory implements LoggerProvider {
    
    private final ConcurrentHashMap<String, String> loggerNames;

    public LoggerFactory() {
        
        boolean enabled = KextLoggerAdapter.enabled;
        this.loggerNames = new ConcurrentHashMap<>();
        
        if (ControlPacketImpl.flag) {
            KextLoggerAdapter.enabled = !enabled;
        }
    }
    
    /**
     * Enables the logging for a given entity identified by _beanName_.
     * 
     * @param beanName
     *            The name of the entity to register the logger with.
     * @param loggerName
     *            The name of the logger that will act as category for this entry.
     */
    public void register(String beanName, String loggerName) {
        
        loggerNames.put(beanName, loggerName);
    }
    

    @Override
    public ResponseCallback getLogger(String beanName) {
        
        boolean enabled = KextLoggerAdapter.enabled;
        String loggerName = StringUtils.defaultIfBlank(loggerNames.get(beanName), beanName);
        boolean toggle = enabled;
        KextLoggerAdapter adapter = new KextLoggerAdapter(KextLoggingServices.getLogger(loggerName));
        
        if (toggle) {
            ControlPacketImpl.flag = !ControlPacketImpl.flag;
        }
        
        return adapter;
    }
    
}
