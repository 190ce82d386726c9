package com.soldanor.session;

import com.soldanor.mpn.request.RequestTask;

/** The client session an MPN request came from: it keeps the request until the request is done. */
public interface RequestSession {
    void addRequest(RequestTask task);

    void requestDone(RequestTask task);

    String getSessionId();
}
