/*
 * Declares the management view of server-wide resources as a JMX standard MBean interface. Each
 * parameterless getter becomes a read-only attribute, while getSessionListForUsername and
 * destroySession take arguments and so are exposed as operations. Attributes are grouped by area:
 * sessions, streaming, polling, control, page, unrecognized requests, sockets, connections and
 * item subscriptions. Within each group they use Current, Max, Cumul and New prefixes. Every Cumul
 * total is typed Long, while every Current, Max and New figure is an Integer.
 */
package com.soldanor.jmx;

import java.util.List;

public interface ResourceMBean {
    public Long getTotalSubscribedItems();
    public Integer getUsernames();
    /**
     * Returned as a raw List, so a JMX client learns the element type only from the runtime
     * values.
     */
    public java.util.List getUsernameList();
    /**
     * Named like a getter, but because it takes a username JMX treats it as an operation rather
     * than an attribute.
     */
    public java.util.List getSessionListForUsername(String username);
    public Integer getCurrentSessions();
    public Integer getCurrentPrestartedSessions();
    public java.util.List getCurrentSessionList();
    public Integer getMaxSessions();
    public Integer getMaxPrestartedSessions();
        
    public Long getCumulStartedSessions();
    public Long getCumulTerminatedSessions();
    public Integer getNewStartedSessions();
    public Integer getNewTerminatedSessions();

    /**
     * The only member here that acts rather than reports; its Boolean result gives a management
     * console something to display for the call.
     */
    public Boolean destroySession(String clientId);
    
    public Integer getCurrentStreamingSessions();
    public Integer getMaxStreamingSessions();
    public Long getCumulStreamingRequests();
    public Long getCumulStreamingResponses();
    public Long getCumulRequestsFailed();
    public Long getCumulRequestsRefused();
    public Integer getNewRequestsFailed();
    public Integer getNewRequestsRefused();
    public Integer getNewStreamingRequests();
    public Integer getNewStreamingResponses();
    
    public Integer getCurrentPollingSessions();
    public Integer getMaxPollingSessions();
    public Long getCumulPollingRequests();
    public Long getCumulPollingResponses();
    public Integer getNewPollingRequests();
    public Integer getNewPollingResponses();
    
    public Long getCumulControlResponses();
    public Integer getNewControlRequests();
    public Integer getNewControlResponses();
    
    public Long getCumulPageResponses();
    public Integer getNewPageRequests();
    public Integer getNewPageResponses();
    
    public Long getCumulUnrecognizedRequests();
    public Integer getNewUnrecognizedRequests();
    
    public Long getCumulResponses();
    public Integer getNewRequests();
    public Integer getNewResponses();
    
    /**
     * Sockets are reported in total and split by transport (HTTP, HTTPS, WS, WSS), plus idle and
     * handshaking counts; this interface states no rule tying the parts to the total.
     */
    public Integer getCurrentSockets();
    public Integer getCurrentHTTPSockets();
    public Integer getCurrentHTTPSSockets();
    public Integer getCurrentWSSockets();
    public Integer getCurrentWSSSockets();
    public Integer getCurrentIdleSockets();
    public Integer getCurrentHandshakingSockets();
    
    public Integer getMaxSockets();
    public Integer getMaxHTTPSockets();
    public Integer getMaxHTTPSSockets();
    public Integer getMaxWSSockets();
    public Integer getMaxWSSSockets();
    public Integer getMaxIdleSockets();
    public Integer getMaxHandshakingSockets();
    
    public Long getCumulConnections();
    public Long getCumulHTTPConnections();
    public Long getCumulHTTPSConnections();
    public Long getCumulWSUpgrades();
    public Long getCumulWSSUpgrades();
    public Long getCumulDisconnections();
    public Long getCumulHandshakesFailed();
    public Integer getNewConnections();
    public Integer getNewDisconnections();
    public Integer getNewHandshakesFailed();
    
    public Integer getCurrentItemSubscriptions();
    public Integer getMaxItemSubscriptions();
    
    public Integer getNewItemSubscriptions();
    public Integer getNewItemUnsubscriptions();  
}
