package com.soldanor.core;

import com.soldanor.init.Config;

/** The running server, as the management beans see and steer it. */
public interface ServerRegistry {
    long getStartTimeMillis();

    String getVersion();

    String getEdition();

    Config getEditionConfig();

    String getLicenseType();

    String getClientId();

    String getStatus();

    void stop();

    void block();

    void start();

    Integer getMaxSessions();

    void setMaxSessions(int maxSessions);
}
