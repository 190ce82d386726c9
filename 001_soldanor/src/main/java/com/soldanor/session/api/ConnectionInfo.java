/*
 * Describes a connection by port, address, retry count and status, gives its session id, and opens
 * it through connect(), which can fail.
 */
package com.soldanor.session.api;

import com.soldanor.init.InitializationException;
import com.soldanor.protocol.ConnectionException;
import com.soldanor.util.SafeString;

public interface ConnectionInfo {
    int getPort();

    int getRetryCount();

    String getAddress();

    SafeString getStatus();

    String getSessionId() throws InitializationException;

    void connect() throws ConnectionException;
}
