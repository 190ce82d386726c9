package com.soldanor.client;

import com.soldanor.request.RequestParameters;

/**
 * A request of a client, as the request handling stages see it: its parameters and the connection it came on.
 */
public class ClientRequest {

    private final RequestParameters parameters;

    private final String connectionId;

    public ClientRequest(RequestParameters parameters, String connectionId) {
        this.parameters = parameters;
        this.connectionId = connectionId;
    }

    public ClientInfo getInfo() {
        return parameters.getClientInfo();
    }

    public String getConnectionId() {
        return connectionId;
    }

    /** The tag the response buffers hold (see {@link ResponseBuffer#getSessionTag()}). */
    public static String getSessionTag() {
        return ResponseBuffer.getSessionTag();
    }
}
