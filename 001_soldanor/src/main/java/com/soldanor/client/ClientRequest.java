package com.soldanor.client;

/**
 * A request of a client, as the request handling stages see it.
 */
public class ClientRequest {

    /** The tag the response buffers hold (see {@link ResponseBuffer#getSessionTag()}). */
    public static String getSessionTag() {
        return ResponseBuffer.getSessionTag();
    }
}
