package com.soldanor.core;

/** The running server, as the management beans see and steer it. */
public interface ServerRegistry {
    long getStartTimeMillis();

    String getVersion();

    String getEdition();

    String getLicenseType();

    String getClientId();

    String getStatus();

    void stop();

    void block();

    void start();

    Integer getMaxSessions();

    void setMaxSessions(int maxSessions);
}
