package com.soldanor.kext.jmx;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

/**
 * Base interface for all monitoring and management entities that are put 
 * in the domain of Soldanor Server by a KEXT.
 */
public interface KextBaseMBean {

    /**
     * Returns the Class that represents the MBean interface used in exposing the
     * MBean.
     */
    public Class<?> getMBeanInterfaceName();
    
    /**
     * Returns the public name of the MBean.
     */
    public String getMBeanPublicName();
    
    /**
     * Returns a Properties object with further information for the MBeanInfo object
     * that describes this MBean.
     */
    public Properties getMBeanInfoProps();
    
    /**
     * Supplies the calling context with an opportunity to add search properties 
     * that are used to locate the bean.
     * 
     * @param searchProperties a Hashtable that holds search properties.
     * @param searchKeysAbsent a Set with the keys of the search properties that are
     * not defined.
     */
    public void addSearchProperties(Hashtable<String, String> searchProperties, Set<String> searchKeysAbsent);
}
