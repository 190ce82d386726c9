package com.soldanor.protocol;

/** The states a request of a session goes through. */
public enum RequestKind {
    VALIDATED, ACTIVE, DEFERRED, WAITING, RETRY, QUEUED
}
