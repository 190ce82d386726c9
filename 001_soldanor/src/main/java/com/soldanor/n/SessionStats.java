/*
 * JMX statistics bean for one acceptor. It keeps the acceptor's ListenerSettings and registers a
 * StatsObserver on the acceptor. It reports the name, host:port, connection limit, and whether
 * that limit is positive.
 */
package com.soldanor.n;

import com.soldanor.net.channel.AbstractAcceptor;
import com.soldanor.net.channel.ListenerSettings;

public class SessionStats extends MBeanBase implements SessionStatsMBean {

    private final ListenerSettings stats;

    private SessionStats(AbstractAcceptor channel) {
        stats = channel.getFlags();
        channel.addObserver(new StatsObserver(this));
    }

    public static SessionStats create(AbstractAcceptor channel) {
        return new SessionStats(channel);
    }

    /**
     * Nothing is cached here; each getter reads the settings directly.
     */
    @Override
    public void takeSample() {
        // Empty implementation
    }

    @Override
    public String getName() {
        return stats.name;
    }

    @Override
    public String getDescription() {
        return stats.host + ":" + stats.port;
    }

    @Override
    public Integer getLimit() {
        return stats.maxConnections;
    }

    /**
     * A maxConnections of zero or below reports disabled.
     */
    @Override
    public Boolean isEnabled() {
        return stats.maxConnections > 0;
    }

}
