package com.soldanor.session.direct;

import com.soldanor.session.SessionBridge;

/** A stream engine that can hand updates on directly, skipping its queue, once enabled. */
public interface DirectBridge extends SessionBridge {
    void enableDirect();
}
