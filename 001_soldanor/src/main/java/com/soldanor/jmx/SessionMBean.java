package com.soldanor.jmx;

import java.util.Date;
import java.util.List;

public interface SessionMBean {
    public String getSessionId();
    public java.util.Date getStartTime();
    public Integer getLocalPort();
    public String getRemoteIP();
    public String getRemoteHostname();
    public Integer getRemotePort();
    public String getUserAgent();
    public String getClientType();
    public String getClientVersion();
    public String getUsername();
    public String getAdapterSet();
    public java.util.List getSubscriptionList(String filter);
    public Long getTotalSubscriptions();
    public Integer getTotalFields();
    public Boolean getSampledStatisticsEnabled();
    public Long getCumulOutboundBytes();
    public Long getCumulItemUpdates();
    public Double getItemUpdateFrequency();
    public Double getMaxItemUpdateFrequency();
    public Boolean getIsStreaming();
    public Boolean getIsPolling();
    public Boolean getIsPrestarted();
    public Long getCumulStreamingRequests(); 
    public Long getCumulPollingRequests();
    public Long getCumulControlRequests();
    public Long getCumulSubscriptionRequests();
    public Long getCumulUnsubscriptionRequests();
    public Long getCumulSendMessageRequests();
    
    public Long getCumulControlRequestsFailed();
    
    /**
     * Returns the current bandwidth of the session.
     *  
     * @return The bandwidth value in Kbps. 
     */
    public Double getCurrentBandwidthKbps();
    
    /**
     * Returns the maximum bandwidth of the session.
     * 
     * @return The bandwidth value in Kbps.
     */
    public Double getMaxBandwidthKbps();
    
    /**
     * Returns the allocated bandwidth of the session.
     * 
     * @return The bandwidth value in Kbps.
     */
    public Double getAllocatedBandwidthKbps();
    
    /**
     * Returns the maximum allocated bandwidth of the session.
     * 
     * @return The bandwidth value in Kbps.
     */
    public Double getAllocatedMaxBandwidthKbps();
    
    /**
     * Sets the maximum allocated bandwidth of the session.
     * 
     * @param maxBandwidthKbps The maximum bandwidth value, in Kbps.
     */
    public void setAllocatedMaxBandwidthKbps(Double maxBandwidthKbps);
    
    public Long getCumulMessageBytes();
    public Long getCumulMessages();
    public Double getMessageFrequency();
    public Double getMaxMessageFrequency();
    
    public Double getCurrentMessageThroughputKbps();
    public Double getMaxMessageThroughputKbps();
    
    public Integer getNewLostEvents();
    public Integer getMaxLostEvents();
    public Long getCumulLostEvents();
    
    public Integer getNewFilteredEvents();
    public Integer getMaxFilteredEvents();
    public Long getCumulFilteredEvents();
    
    public List getCumulLostEvents(String startTime, String endTime);
    public List getCumulFilteredEvents(String startTime, String endTime);
    
    public java.lang.Boolean destroySession();
    
    public Boolean getIsClosed();
}
