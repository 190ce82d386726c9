/*
 * Defines the JMX standard MBean contract implemented by Server. Parameterless getters become
 * read-only attributes, and the get/set pairs for MaxSessions and MaxMPNDevices become writable
 * attributes. Methods that take arguments or do work, such as stop, disableIP or getConfigFile,
 * are exposed as operations.
 */
package com.soldanor.jmx;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ServerMBean {
    public Long getTotalMemory();
    public Long getFreeMemory();
    public String getJavaVersion();

    public Long getUptimeMillis();
    public Date getStartupTime();
    public String getLSVersion();
    public String getLSEdition();
    public String getLSLicenseType();
    public String getLSClientId();
    public String getLocalHostIP();
    public String getLocalHostname();
    public String getStatus();
    public void   shutdown();
    public Boolean stop();
    public Boolean block();
    public Boolean start();
    public Boolean disableIP(String ip);
    public Boolean enableIP(String ip);
    public java.util.List getDisabledIPsList();
    public Boolean disableHostname(String hostName);
    public Boolean enableHostname(String hostName);
    public java.util.List getDisabledHostnamesList();
    public Integer getMaxSessions();
    public void setMaxSessions(Integer value);
    public Integer getMaxMPNDevices();
    public void setMaxMPNDevices(Integer value);
    public Integer getSamplingPeriodMillis();
    public Date getLastRefreshTime();
    public String getConfigFile(String fileId);
    
    /**
     * Marked deprecated, so JMX tooling may flag it, but it remains part of the contract and
     * Server still implements it.
     */
    @Deprecated
    public String getVersionConfigFile(String fileId);
    public String getEditionConfigFile(String fileId);
  
    public Map getConfigAsProperties(String fileId);
    
    @Deprecated
    public Map getVersionConfigAsProperties(String fileId);
    public Map getEditionConfigAsProperties(String fileId);
}
