package com.soldanor.n;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Flags;

public class SessionStats extends MBeanBase implements SessionStatsMBean {

    private final Flags stats;

    private SessionStats(Channel channel) {
        stats = channel.getFlags();
        channel.addObserver(new StatsObserver(this));
    }

    public static SessionStats create(Channel channel) {
        return new SessionStats(channel);
    }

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
        return stats.description;
    }

    @Override
    public Integer getLimit() {
        return stats.limit;
    }

    @Override
    public Boolean isEnabled() {
        return stats.enabled;
    }

}
