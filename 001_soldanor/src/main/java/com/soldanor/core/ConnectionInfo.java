package com.soldanor.core;

/** A session's connection, with the bandwidth it allows (per second, 0 for no limit) and whether it can take updates directly. */
public interface ConnectionInfo extends com.soldanor.session.api.ConnectionInfo {
    double getBandwidth();

    boolean supportsDirect();
}
