/*
 * Keeps the server's session, request and subscription load in counters, which the listeners reach
 * through the package-level static accessors at the end, and exposes them as JMX attributes.
 * Current and peak values are read live from the counters; cumulative values come from their
 * running totals. takeSample closes a period: it turns six running totals into per-period deltas
 * and closes the period of the three plain Counters, so every "New" attribute refers to the same
 * period.
 */
package com.soldanor.jmx;

import com.soldanor.monitor.SampledBean;
import com.soldanor.n.LoadCounter;

import java.util.List;

/**
 * JMX view of the server's resources: sessions, requests and item subscriptions, fed by
 * ResourceListener, ResourceSessionListener and ResourceStateListener. The "New" values are the
 * counts of the last sampling period; values with no source in this server are null.
 */
public class Resource extends SampledBean implements ResourceMBean {

    private final Gauge itemLevel = new Gauge();
    private final LoadCounter activeItems = new LoadCounter("activeItems");
    private final LoadCounter totalSessions = new LoadCounter("totalSessions");
    private final LoadCounter currentSessions = new LoadCounter("currentSessions");
    private final Gauge pacedSessions = new Gauge();
    private final Gauge unpacedSessions = new Gauge();
    private final LoadCounter pendingRequests = new LoadCounter("pendingRequests");
    private final LoadCounter bindRequests = new LoadCounter("bindRequests");
    private final LoadCounter controlRequests = new LoadCounter("controlRequests");
    private final LoadCounter createRequests = new LoadCounter("createRequests");
    private final LoadCounter messageRequests = new LoadCounter("messageRequests");
    private final Counter otherRequests = new Counter();
    private final Counter refusedRequests = new Counter();
    private final Counter failedOperations = new Counter();

    // totals read at the last sample, to report the counts of the period
    private final long[] lastTotals = new long[6];
    /**
     * newCounts[i] is the growth of totals[i] over the last period. The indices are: 0 started
     * sessions, 1 terminated sessions, 2 and 3 control requests added and released, 4 and 5 item
     * subscriptions added and released.
     */
    private final int[] newCounts = new int[6];

    public static Resource create() {
        return new Resource();
    }

    private Resource() {}

    /**
     * Synchronized with newCount so a reader never sees half of one period's deltas. Example: if
     * totalSessions had added 40 at the previous call and 55 now, newCounts[0] becomes 15 and
     * lastTotals[0] becomes 55. The first call after create compares against zeros, so its deltas
     * are the full totals. Each delta is narrowed to int.
     */
    public synchronized void takeSample() {
        long[] totals = {
            totalSessions.getTotalAdded(), currentSessions.getTotalReleased(),
            controlRequests.getTotalAdded(), controlRequests.getTotalReleased(),
            activeItems.getTotalAdded(), activeItems.getTotalReleased() };
        for (int i = 0; i < totals.length; i++) {
            newCounts[i] = (int) (totals[i] - lastTotals[i]);
            lastTotals[i] = totals[i];
        }
        // Closing the three Counters in the same call keeps their getLastPeriod values aligned
        // with newCounts.
        otherRequests.sample();
        refusedRequests.sample();
        failedOperations.sample();
    }

    /**
     * Boxes a value of the last closed period under the same lock as takeSample.
     */
    private synchronized Integer newCount(int i) {
        return newCounts[i];
    }

    /**
     * The current subscription count, widened to Long.
     */
    public Long getTotalSubscribedItems() { return (long) activeItems.getCurrent(); }
    public Integer getUsernames() { return null; }
    public List getUsernameList() { return null; }
    public List getSessionListForUsername(String username) { return null; }
    public Integer getCurrentSessions() { return currentSessions.getCurrent(); }
    public Integer getCurrentPrestartedSessions() { return null; }
    public List getCurrentSessionList() { return null; }
    /**
     * The highest count of current sessions that the counter recorded.
     */
    public Integer getMaxSessions() { return currentSessions.getPeak(); }
    public Integer getMaxPrestartedSessions() { return null; }

    /**
     * Started sessions are the additions to totalSessions, and terminated ones are the releases of
     * currentSessions; the "New" pair are their deltas at indices 0 and 1.
     */
    public Long getCumulStartedSessions() { return totalSessions.getTotalAdded(); }
    public Long getCumulTerminatedSessions() { return currentSessions.getTotalReleased(); }
    public Integer getNewStartedSessions() { return newCount(0); }
    public Integer getNewTerminatedSessions() { return newCount(1); }

    /** No session registry is attached to this bean, so no session can be found by id. */
    public Boolean destroySession(String clientId) { return false; }

    /**
     * Streaming sessions read the unpaced gauge and polling sessions the paced one; each max is
     * the highest level that gauge reached.
     */
    public Integer getCurrentStreamingSessions() { return unpacedSessions.getCurrent(); }
    public Integer getMaxStreamingSessions() { return unpacedSessions.getMax(); }
    public Long getCumulStreamingRequests() { return null; }
    public Long getCumulStreamingResponses() { return null; }
    /**
     * Failed and refused requests read plain Counters: the total since creation, and the count of
     * the period closed by the last takeSample.
     */
    public Long getCumulRequestsFailed() { return failedOperations.getTotal(); }
    public Long getCumulRequestsRefused() { return refusedRequests.getTotal(); }
    public Integer getNewRequestsFailed() { return failedOperations.getLastPeriod(); }
    public Integer getNewRequestsRefused() { return refusedRequests.getLastPeriod(); }
    public Integer getNewStreamingRequests() { return null; }
    public Integer getNewStreamingResponses() { return null; }

    public Integer getCurrentPollingSessions() { return pacedSessions.getCurrent(); }
    public Integer getMaxPollingSessions() { return pacedSessions.getMax(); }
    public Long getCumulPollingRequests() { return null; }
    public Long getCumulPollingResponses() { return null; }
    public Integer getNewPollingRequests() { return null; }
    public Integer getNewPollingResponses() { return null; }

    /**
     * Control responses are the releases of controlRequests; its additions and releases also give
     * the deltas at indices 2 and 3.
     */
    public Long getCumulControlResponses() { return controlRequests.getTotalReleased(); }
    public Integer getNewControlRequests() { return newCount(2); }
    public Integer getNewControlResponses() { return newCount(3); }

    public Long getCumulPageResponses() { return null; }
    public Integer getNewPageRequests() { return null; }
    public Integer getNewPageResponses() { return null; }

    /**
     * Unrecognized requests are kept in otherRequests, as a total and as a last-period count.
     */
    public Long getCumulUnrecognizedRequests() { return otherRequests.getTotal(); }
    public Integer getNewUnrecognizedRequests() { return otherRequests.getLastPeriod(); }

    public Long getCumulResponses() { return null; }
    public Integer getNewRequests() { return null; }
    public Integer getNewResponses() { return null; }

    public Integer getCurrentSockets() { return null; }
    public Integer getCurrentHTTPSockets() { return null; }
    public Integer getCurrentHTTPSSockets() { return null; }
    public Integer getCurrentWSSockets() { return null; }
    public Integer getCurrentWSSSockets() { return null; }
    public Integer getCurrentIdleSockets() { return null; }
    public Integer getCurrentHandshakingSockets() { return null; }

    public Integer getMaxSockets() { return null; }
    public Integer getMaxHTTPSockets() { return null; }
    public Integer getMaxHTTPSSockets() { return null; }
    public Integer getMaxWSSockets() { return null; }
    public Integer getMaxWSSSockets() { return null; }
    public Integer getMaxIdleSockets() { return null; }
    public Integer getMaxHandshakingSockets() { return null; }

    public Long getCumulConnections() { return null; }
    public Long getCumulHTTPConnections() { return null; }
    public Long getCumulHTTPSConnections() { return null; }
    public Long getCumulWSUpgrades() { return null; }
    public Long getCumulWSSUpgrades() { return null; }
    public Long getCumulDisconnections() { return null; }
    public Long getCumulHandshakesFailed() { return null; }
    public Integer getNewConnections() { return null; }
    public Integer getNewDisconnections() { return null; }
    public Integer getNewHandshakesFailed() { return null; }

    /**
     * Item subscriptions read activeItems live for current and peak values, and from the deltas at
     * indices 4 and 5 for the period.
     */
    public Integer getCurrentItemSubscriptions() { return activeItems.getCurrent(); }
    public Integer getMaxItemSubscriptions() { return activeItems.getPeak(); }
    public Integer getNewItemSubscriptions() { return newCount(4); }
    public Integer getNewItemUnsubscriptions() { return newCount(5); }

    // accessors for the listeners

    static Gauge getItemLevel(Resource r) { return r.itemLevel; }
    /**
     * Package-level accessors let the listeners in this package feed the counters without making
     * the counters JMX attributes.
     */
    static LoadCounter getActiveItems(Resource r) { return r.activeItems; }
    static LoadCounter getTotalSessions(Resource r) { return r.totalSessions; }
    static LoadCounter getCurrentSessions(Resource r) { return r.currentSessions; }
    static Gauge getPacedSessions(Resource r) { return r.pacedSessions; }
    static Gauge getUnpacedSessions(Resource r) { return r.unpacedSessions; }
    static LoadCounter getPendingRequests(Resource r) { return r.pendingRequests; }
    static LoadCounter getBindRequests(Resource r) { return r.bindRequests; }
    static LoadCounter getControlRequests(Resource r) { return r.controlRequests; }
    static LoadCounter getCreateRequests(Resource r) { return r.createRequests; }
    static LoadCounter getMessageRequests(Resource r) { return r.messageRequests; }
    static Counter getOtherRequests(Resource r) { return r.otherRequests; }
    static Counter getRefusedRequests(Resource r) { return r.refusedRequests; }
    static Counter getFailedOperations(Resource r) { return r.failedOperations; }
}
