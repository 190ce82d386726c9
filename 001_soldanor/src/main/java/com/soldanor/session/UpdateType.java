package com.soldanor.session;

/** Kind of an update sent to a client for an item. */
public enum UpdateType {
    REALTIME, SNAPSHOT, EMPTY, END_OF_SNAPSHOT, CLEAR_SNAPSHOT
}
