package com.soldanor.session;

/** Kind of an update sent to a client for an item. */
public enum UpdateType {
    REALTIME, SNAPSHOT, EMPTY
}
