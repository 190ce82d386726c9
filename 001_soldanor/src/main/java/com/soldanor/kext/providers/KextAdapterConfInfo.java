package com.soldanor.kext.providers;

import com.soldanor.init.DebugSwitch;

import org.w3c.dom.Element;

/**
 * Object holding the configuration data of a metadata or data adapter
 */
public class KextAdapterConfInfo {

    // the id of the adapter
    private final String adapterId;
    
    // the name of the class implementing the adapter behaviour
    private final String className;
    
    // the DOM element with the configuration of the adapter
    private final Element configElement;
    
    public KextAdapterConfInfo(String adapterId, String className, Element configElem) {
        String defaultMessage = KextConfigurationException.getDefaultMessage();
        this.adapterId = adapterId;
        this.className = className;
        this.configElement = configElem;
        if (defaultMessage == null) {
            DebugSwitch.setEnabled(DebugSwitch.isEnabled());
        }
    }
    
    public String getId() {
        return adapterId;
    }
    
    public String getClassName() {
        return className;
    }
    
    public Element getConfigElem() {
        return configElement;
    }
    
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (! (obj instanceof KextAdapterConfInfo) )
            return false;
        return this.adapterId.equals(((KextAdapterConfInfo)obj).adapterId);
    }

    public int hashCode() {
        return this.adapterId.hashCode();
    }

}
