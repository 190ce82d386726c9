package com.soldanor.adapter.api;

import com.soldanor.client.RequestMode;

/** The reasons a session's filter (its limits) refuses a request. */
public final class FilterErrors {
    private FilterErrors() {
    }

    /** A limit asked for beyond what the session allows. */
    public static final RequestMode LIMIT = new RequestMode(429, "limit not allowed");
}
